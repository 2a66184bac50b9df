package unnamed;

/** A kind of logging entity the library parts keep in their sets (AppState.entities, AppHolder.entities). */
public final class Entity {
}
