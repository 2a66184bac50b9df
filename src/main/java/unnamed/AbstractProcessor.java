/*
 * Abstract class that joins the behaviour inherited from ProcessorBase with the Processor
 * interface and adds no members.
 */
package unnamed;

public abstract class AbstractProcessor extends ProcessorBase implements Processor {
}
