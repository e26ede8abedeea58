package pritevel.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class EclipseUtil {
	/**
	 * Resolves a path relative to the root of the given plugin's bundle.
	 */
	public static File getFile(String path, String plugin_id) {
		Bundle bundle = Platform.getBundle(plugin_id);
		File filePath = null;
		try {
			filePath = FileLocator.getBundleFile(bundle);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The path is joined by plain string concatenation, so it must start with a separator, as
		// in "/data/data.db".
		return new File(filePath.getPath() + path);
	}


}
