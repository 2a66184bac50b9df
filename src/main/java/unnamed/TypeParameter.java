/*
 * Classifier for a type parameter, giving its name and its list of upper bounds.
 */
package unnamed;

import kotlin.reflect.KType;
import kotlin.reflect.KClassifier;
import java.util.List;

public interface TypeParameter extends KClassifier {
   String getName();

   List<KType> getUpperBounds();
}
