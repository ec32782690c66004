/*
 * Lazily creates one shared manager whose ServiceContext is seeded with the server and port from
 * the system properties qds.server and qds.port, falling back to the constants. dispose clears the
 * instance, so the next getInstance call builds a fresh context without any earlier login state.
 */
package de.evvenix.qds.service;

public class ServiceManager {

    private static ServiceManager instance;

    private ServiceContext serviceContext;


    public static final String SERVER = "backend.example";
    public static final String PORT = "8080";


    private ServiceManager() {

    }

    /**
     * The context and its server and port are set only on the call that creates the instance.
     * Later calls return the same object until dispose is called.
     */
    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
            instance.serviceContext = new ServiceContext();
            instance.serviceContext.setServer(System.getProperty("qds.server", SERVER));
            instance.serviceContext.setPort(System.getProperty("qds.port", PORT));
        }
        return instance;
    }

    public static void dispose() {
        instance = null;
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }

}
