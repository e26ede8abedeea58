/*
 * Starts Equinox in-process with the plug-in installed from the working directory and checks that
 * it reaches ACTIVE. It then reaches the plug-in's classes by reflection through the bundle,
 * persists one empty record per entity and reads each back over plain JDBC from the SQLite file.
 * Last, it stops the framework and expects the factory to be closed.
 */
package pritevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * Starts Equinox with the plug-in installed from the project's folder, as the README's start does;
 * pom.xml runs it once more with ALTERNATE_HIBERNATE_CONFIG set.
 */
public class ActivatorTest {
	@Test
	public void startOpensTheDatabaseAndStopClosesIt() throws Exception {
		// With the variable unset the expected file is data.db; with any value it is test.db.
		String db = System.getenv("ALTERNATE_HIBERNATE_CONFIG") == null ? "data.db" : "test.db";
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.syspath", new File("target/dependency").getAbsolutePath());
		properties.put("osgi.bundles", "org.eclipse.equinox.common@2:start,org.eclipse.core.runtime@start,"
				+ "org.eclipse.core.jobs,org.eclipse.equinox.registry,org.eclipse.equinox.preferences,"
				+ "org.osgi.service.prefs,org.eclipse.core.contenttype,org.eclipse.equinox.app,"
				+ "reference:file:" + new File("").getAbsolutePath() + "@start");
		properties.put("osgi.dev", "target/classes");
		properties.put("osgi.parentClassloader", "app");
		// Hibernate packages go to the app class loader, so the SessionFactory the bundle returns
		// is the same class the test casts to.
		properties.put("org.osgi.framework.bootdelegation", "org.hibernate.*");
		properties.put("osgi.configuration.area", "target/osgi");
		properties.put("osgi.clean", "true");
		properties.put("eclipse.ignoreApp", "true");
		EclipseStarter.setInitialProperties(properties);
		Bundle bundle = null;
		// If no bundle is named PriteVel, bundle stays null and the state check throws a
		// NullPointerException.
		for (Bundle b : EclipseStarter.startup(new String[] { "-consoleLog" }, null).getBundles())
			if (b.getSymbolicName().equals("PriteVel"))
				bundle = b;
		assertEquals(Bundle.ACTIVE, bundle.getState());

		File file = (File) bundle.loadClass("pritevel.util.EclipseUtil").getMethod("getFile", String.class, String.class)
				.invoke(null, "/data/" + db, "PriteVel");
		assertEquals(new File("data", db).getCanonicalFile(), file.getCanonicalFile());
		assertTrue(file.exists());
		SessionFactory factory = (SessionFactory) bundle.loadClass("pritevel.hibernate.HibernateUtil")
				.getMethod("getSessionFactory").invoke(null);
		for (String entity : new String[] { "Session", "File", "Attribute", "Delta", "DeltaContent" }) {
			Map<String, Object> record = new HashMap<>();
			// Dynamic-map persist is expected to store the generated id in record, which the query
			// below binds.
			factory.inTransaction(session -> session.persist(entity, record));
			try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file);
					PreparedStatement query = connection.prepareStatement("select id from " + entity + " where id = ?")) {
				query.setObject(1, record.get("id"));
				assertTrue(entity, query.executeQuery().next());
			}
		}
		// Stopping the framework runs the activator's stop, which calls HibernateUtil.shutdown.
		EclipseStarter.shutdown();
		assertTrue(factory.isClosed());
	}
}
