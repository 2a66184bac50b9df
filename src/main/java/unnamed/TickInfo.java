package unnamed;

/** Details that come with one timer tick. */
public class TickInfo {
}
