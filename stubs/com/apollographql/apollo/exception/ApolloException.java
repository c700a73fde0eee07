// Stand-in for the AppSync SDK's GraphQL client runtime: the failure of a call (network, HTTP
// status or an unreadable answer).
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {
    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(String message, Throwable cause) {
        super(message, cause);
    }
}
