/*
 * Mutable serializable int box whose toString prints the decimal value.
 */
package unnamed;

import java.io.Serializable;

public final class IntValue implements Serializable
{
    public int value;

    public final String toString()
    {
        return String.valueOf(value);
    }
}
