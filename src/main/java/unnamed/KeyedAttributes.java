/*
 * Value holder whose equality and hash cover type, name and attributes, so two instances with the
 * same three values match as map keys or set entries.
 */
package unnamed;

import java.util.Map;

public final class KeyedAttributes {
    public String type;
    public String name;
    public Map<String, String> attributes;

    public KeyedAttributes() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyedAttributes that = (KeyedAttributes) o;

        // A null field equals only a null field; non-null fields use String and Map equality.
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return attributes != null ? attributes.equals(that.attributes) : that.attributes == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31 and uses 0 for null fields,
        // consistent with equals.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        return result;
    }
}
