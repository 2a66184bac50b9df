/*
 * Value key pairing a name with a boxed timestamp, compared and hashed on both fields.
 */
package unnamed;

public final class StringLongKey {

    public String name;
    public Long date;

    public StringLongKey(String name, long ts) {
        this.name = name;
        this.date = ts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StringLongKey)) return false;

        StringLongKey that = (StringLongKey) o;

        // A null name throws NullPointerException here and in hashCode. A null date equals only
        // another null date.
        if (!name.equals(that.name)) return false;
        return date != null ? date.equals(that.date) : that.date == null;

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
}
