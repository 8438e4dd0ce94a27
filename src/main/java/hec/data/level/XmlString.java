package hec.data.level;

/**
 * Indicates this objects knows how to produce an xml string representation of itself.
 *
 */
public interface XmlString
{

    /**
     * Returns the XML text representing this object's current state.
     */
    public String toXmlString();

}
