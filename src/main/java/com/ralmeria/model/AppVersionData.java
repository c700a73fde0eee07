/*
 * Models the upgrade JSON that AppUpgradeService parses with Gson. It holds one current-version
 * entry with a version string and its update lines, and an array of previous-version entries. Each
 * previous entry has expiry text, an array of info lines, a force-update flag string and a
 * check-frequency string. The service compares BuildConfig.VERSION_NAME with these versions to
 * pick which entry drives the upgrade broadcast, and the toString methods only build log text.
 */
package com.ralmeria.model;

public class AppVersionData {


    private CurrentAppversion currentAppversion;


    private PreviousAppVersions[] previousAppVersions;




    public CurrentAppversion getCurrentAppversion() {

        return currentAppversion;

    }

    public void setCurrentAppversion(CurrentAppversion currentAppversion){

        this.currentAppversion = currentAppversion;

    }

    public PreviousAppVersions[] getPreviousAppVersions() {

        return previousAppVersions;

    }

    public void setPreviousAppVersions(PreviousAppVersions[] previousAppVersions){

        this.previousAppVersions = previousAppVersions;

    }

    @Override
    public String toString() {

        String strApps = "";

        // Each previous entry is followed by a newline, and an empty array adds nothing;
        // previousAppVersions and currentAppversion must both be non-null here or a
        // NullPointerException is thrown.
        for (int appCount = 0; appCount < previousAppVersions.length; appCount++) {
            strApps += previousAppVersions[appCount].toString() + "\n";
        }

        return new StringBuilder().append("[currentAppversion = ").append(currentAppversion.toString()).append(", previousAppVersions = ").append(strApps).append("]").toString();

    }

    public class CurrentAppversion {

        private String[] update;


        private String version;


        public String[] getUpdate() {

            return update;

        }


        public void setUpdate(String[] update) {

            this.update = update;
        }


        public String getVersion() {

            return version;

        }


        public void setVersion(String version) {

            this.version = version;

        }

        @Override
        public String toString() {

            String strUpdates = "";

            // Every update line ends in "\n", so update {"a","b"} with version "2.0" gives
            // "[update = a\nb\n, version = 2.0]"; a null update array throws NullPointerException.
            for (int update = 0; update < this.update.length; update++) {

                strUpdates += this.update[update] + "\n";
            }

            return new StringBuilder().append("[update = ").append(strUpdates).
                    append(", version = ").append(version).append("]").toString();
        }
    }

    public class PreviousAppVersions {

        /**
         * AppUpgradeService replaces the dots in this text with dashes, then appends it to the
         * first expireInfo line.
         */
        private String expire;


        /**
         * AppUpgradeService parses this as a count of checks per day, so "3" becomes (24 / 3) *
         * 3600000 = 28800000 ms between checks.
         */
        private String frequency;


        private String[] expireInfo;


        /**
         * AppUpgradeService treats only the exact text "YES" as forcing the upgrade.
         */
        private String forceupdate;


        private String version;


        public String getExpire() {

            return expire;

        }


        public void setExpire(String expire) {

            this.expire = expire;

        }


        public String getFrequency() {

            return frequency;

        }


        public void setFrequency(String frequency) {

            this.frequency = frequency;

        }

        public String[] getExpireInfo() {

            return expireInfo;

        }


        public void setExpireInfo(String[] expireInfo) {

            this.expireInfo = expireInfo;

        }


        public String getForceupdate() {

            return forceupdate;

        }


        public void setForceupdate(String forceupdate) {

            this.forceupdate = forceupdate;

        }


        public String getVersion() {

            return version;

        }


        public void setVersion(String version) {

            this.version = version;

        }

        @Override
        public String toString() {

            return new StringBuilder().append("[expire = ").append(expire).
                    append(", frequency = ").append(frequency).
                    append(", expireInfo = ").append(java.util.Arrays.toString(expireInfo)).
                    append(", forceupdate = ").append(forceupdate).
                    append(", version = ").append(version).append("]").toString();

        }
    }
}
