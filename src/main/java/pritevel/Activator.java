package pritevel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import pritevel.hibernate.HibernateUtil;

/**
 * Opens the database when the plug-in starts and closes it when the plug-in stops.
 */
public class Activator implements BundleActivator {
	public void start(BundleContext context) {
		HibernateUtil.getSessionFactory();
	}

	public void stop(BundleContext context) {
		HibernateUtil.shutdown();
	}
}
