// Stand-in for the AWS SDK's region names (the SDK is not served): the region a client is built
// for. No call leaves this machine, so the region only names the endpoint's place.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
