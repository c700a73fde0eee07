package norlera.sleepdata.type;

import com.apollographql.apollo.api.ScalarType;

/** The custom scalars of the sleep API: AWSJSON, carried as JSON text. */
public enum CustomType implements ScalarType {
    AWSJSON {
        public String typeName() {
            return "AWSJSON";
        }

        public Class javaType() {
            return String.class;
        }
    }
}
