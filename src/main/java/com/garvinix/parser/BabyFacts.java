package com.garvinix.parser;

/**
 * The baby-facts JSON: a version and, for each age range in months ("0-6", "6-12", "12-24"),
 * its list of facts.
 */
public class BabyFacts {

    private String versionNo;
    private Data[] data;

    public String getVersionNo() {
        return versionNo;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {
        private String range;
        private String[] facts;

        public String getRange() {
            return range;
        }

        public String[] getFacts() {
            return facts;
        }
    }
}
