/*
 * Builds one Hibernate SessionFactory, shared through a static field, when the class is first
 * loaded. It chooses between the plugin's bundled config with data.db and a config named by the
 * ALTERNATE_HIBERNATE_CONFIG environment variable with test.db. Both branches resolve files inside
 * the plugin bundle through EclipseUtil, point the SQLite URL at the chosen database and register
 * the same five mapping files. Callers fetch the factory with getSessionFactory and close it with
 * shutdown.
 */
package pritevel.hibernate;

import java.io.File;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import pritevel.util.EclipseUtil;

public class HibernateUtil {

    private static SessionFactory sessionFactory;
    static {
            // Null when the variable is unset, which selects the bundled-config branch.
            String alternate_hib_file = System.getenv().get("ALTERNATE_HIBERNATE_CONFIG");
            String plugin_id="PriteVel";
            // When set, this replaces the default bundle id "PriteVel", so every resource and
            // database path resolves inside that bundle instead.
            String alternate_plugin_id = System.getenv().get("ALTERNATE_PLUGIN_ID");
            if (alternate_plugin_id != null)
            	plugin_id = alternate_plugin_id;
            if (alternate_hib_file == null) {
	            File file = EclipseUtil.getFile("/resources/hibernate.cfg.xml", plugin_id);
	            Configuration config = new Configuration().configure(file);
	    		// Set after configure, so it overrides any URL in the XML. A bundle at /opt/p
	    		// gives jdbc:sqlite:/opt/p/data/data.db.
	    		config.setProperty("hibernate.connection.url", "jdbc:sqlite:" + EclipseUtil.getFile("/data/data.db", plugin_id).getAbsolutePath());
	    		config.addFile(EclipseUtil.getFile("/resources/Session.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/File.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/Attribute.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/Delta.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/DeltaContent.hbm.xml", plugin_id));
	            sessionFactory = config.buildSessionFactory();
	            if (sessionFactory == null)
	                    throw new RuntimeException("Could not create Hibernate session");
            }
            else {
	            // Unlike the default branch, the config location is passed straight from the
	            // variable rather than resolved through the bundle.
	            Configuration config = new Configuration().configure(alternate_hib_file); //get path from env var
	    		config.setProperty("hibernate.connection.url", "jdbc:sqlite:" + EclipseUtil.getFile("/data/test.db", plugin_id).getAbsolutePath());
	    		config.addFile(EclipseUtil.getFile("/resources/Session.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/File.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/Attribute.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/Delta.hbm.xml", plugin_id));
	    		config.addFile(EclipseUtil.getFile("/resources/DeltaContent.hbm.xml", plugin_id));
	            sessionFactory = config.buildSessionFactory();
	            if (sessionFactory == null)
	                    throw new RuntimeException("Could not create Hibernate test session");
            }
    }

    public static SessionFactory getSessionFactory() {
            return sessionFactory;
    }

    /**
     * The static field is never rebuilt, so after this call getSessionFactory returns the closed
     * factory.
     */
    public static void shutdown() {
            // Close caches and connection pools
            getSessionFactory().close();
    }

}
