/*
 * Maps a serial descriptor to the StructureEncoder that writes the elements of that structure.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** A coder that opens the structure of a descriptor. */
public interface StructureImpl {
    StructureEncoder createStructure(SerialDescriptor descriptor);
}
