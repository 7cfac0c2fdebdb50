// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (Firebase Performance), which no registry serves.
// Hands back the connection as given; no performance trace is recorded.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
