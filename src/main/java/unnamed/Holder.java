/*
 * Generic mutable record; id and position start at -1 unless given, and each constructor leaves
 * position at -1.
 */
package unnamed;

public final class Holder<T>
{
    public String name;
    public String label;
    public int id;
    public int status;
    public int position;
    public T payload;


    public Holder()
    {
        id = -1;
        position = -1;
    }

    public Holder(int id)
    {
        this.id = id;
        position = -1;
    }

    public Holder(int id, T payload)
    {
        this.id = id;
        this.payload = payload;
        position = -1;
    }
}
