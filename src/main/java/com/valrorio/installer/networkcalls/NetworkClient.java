package com.valrorio.installer.networkcalls;

import com.valrorio.installer.common.GlobalVariables;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.mock.BehaviorDelegate;
import retrofit2.mock.MockRetrofit;
import retrofit2.mock.NetworkBehavior;

/**
 * Network Client
 *
 * This class creates retrofit instance and instance of OkHttpClient
 *
 * This class is singleton class is no need to create multiple instance of NetworkClient across
 * project
 *
 * To call NetworkClient class use NetworkClient.getInstance() all public method under this class can
 * be used
 *
 */

public class NetworkClient {
    private static final NetworkClient ourInstance = new NetworkClient();
    public static String SERVER_URL;
    public static String BASE_URL;

    static Retrofit retrofit;
    static OkHttpClient client;

    public static NetworkOperations networkOperations = null;


    /**
     * Each call rebuilds the OkHttp client, Retrofit and networkOperations from the current
     * server_url and mockResponse. A changed server or mock flag therefore applies from the next
     * getInstance call, and callers holding the old networkOperations keep the old settings.
     */
    public static NetworkClient getInstance() {
        initiate();
        return ourInstance;
    }

    private static void initiate() {
        SERVER_URL = "https://" + GlobalVariables.getInstance().server_url;
        BASE_URL = SERVER_URL + "/install_manager/app/";


        // Adding the AuthenticationInterceptor to HTTPClient to intercept header
        client = new OkHttpClient.Builder()
                .addInterceptor(new AuthenticationInterceptor())
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        // Creates Retrofit instance
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        // This object will be used in network calls across project
        networkOperations = retrofit.create(NetworkOperations.class);

        // This is for mocking purpose only. If GlobalVariables.mockResponse set to true then app
        // will run on mocked data source
        if (GlobalVariables.getInstance().mockResponse)
            networkOperations = getMock();
    }

    // This method is for mockData purpose
    private static NetworkOperationsMock getMock() {

        // This base URL is never contacted because the delegate supplies every response. This
        // client also has no AuthenticationInterceptor.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://mock.url.com/installer/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NetworkBehavior behavior = NetworkBehavior.create();
        // Each mocked call is delayed by 1000 ms varied by up to 90%, so roughly 100 to 1900 ms.
        behavior.setDelay(1000, TimeUnit.MILLISECONDS);
        behavior.setVariancePercent(90);

        MockRetrofit mockRetrofit = new MockRetrofit.Builder(retrofit)
                .networkBehavior(behavior)
                .build();

        BehaviorDelegate<NetworkOperations> delegate = mockRetrofit.create(NetworkOperations.class);
        return new NetworkOperationsMock(delegate);

    }


}
