/*
 * Builds one Retrofit client and its QDSApi proxy on the first getInstance call and hands out that
 * same proxy afterwards.
 */
package de.evvenix.qds.network;

import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.service.ServiceManager;

import retrofit2.Retrofit;

/**
 * Makes the Retrofit client of QDSApi. Its base URL is "http://server:port/" of the service
 * context, so "app/ws.php" is resolved below the server root.
 */
public class NetworkGenerator {

    private static NetworkGenerator instance;

    private QDSApi api;

    private NetworkGenerator() {
        ServiceContext serviceContext = ServiceManager.getInstance().getServiceContext();
        // Server and port are read only here, so a later change in the service context does not
        // reach the cached client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + serviceContext.getServer() + ":" + serviceContext.getPort() + "/")
                .build();
        api = retrofit.create(QDSApi.class);
    }

    public static NetworkGenerator getInstance() {
        if (instance == null) {
            instance = new NetworkGenerator();
        }
        return instance;
    }

    public QDSApi getApi() {
        return api;
    }
}
