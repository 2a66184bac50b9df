package unnamed;

import java.util.ArrayList;

public final class ArrayListFactory extends FunctionBase implements Provider2 {
    public static final ArrayListFactory instance = new ArrayListFactory();

    public ArrayListFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new ArrayList<>();
    }
}
