package com.valrorio.installer.networkcalls;

import com.valrorio.installer.realmobject.LoggedInUserModel;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Authentication Interceptor
 *
 * This is one of intercepters that OkHttpClient accept to run tasks before and/or after each HTTP
 * request.
 *
 * The auth token is read from DB and added as the Authorization header of each network call.
 * */

class AuthenticationInterceptor implements Interceptor {

    /**
     * The token is read once, when this interceptor is created, and every request through it
     * reuses that value. A token saved later is only sent once a new interceptor is built.
     */
    String authorization = getAuthToken();

    public AuthenticationInterceptor() {
    }

    /**
     * This will return the saved auth token in DB
     *
     * @return Saved auth_token as String, or null if no user is logged in
     */
    private String getAuthToken() {
        // Only the first stored LoggedInUserModel row is used.
        LoggedInUserModel model = Realm.getDefaultInstance().where(LoggedInUserModel.class)
                .findFirst();
        if (model == null)
            return null;
        return model.getAuthToken();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // With no logged-in user the request goes out unchanged, with no Authorization header.
        if (authorization != null) {
            // Adds header to the HTTP request
            Request request = chain.request().newBuilder()
                    .addHeader("Authorization", authorization)
                    .build();
            // Final call to the network
            return chain.proceed(request);
        } else {
            return chain.proceed(chain.request());
        }
    }
}
