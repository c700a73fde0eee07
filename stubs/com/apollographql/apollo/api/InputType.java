// Stand-in for InputType of the AppSync SDK's GraphQL API classes, the one type that the served
// apollo-api 0.5.0 (which holds the rest of this package) lacks: an input object of an operation.
package com.apollographql.apollo.api;

public interface InputType {
    InputFieldMarshaller marshaller();
}
