package hec.data.level;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.lang.NamedType;
import hec.util.BaseXMLUtilities;
import hec.util.XMLUtilities;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

import rma.util.RMAConst;

/**
 * 
 * Parent class of objects which are created from jdom elements.
 * Child classes should have a constructor and a toXmlString method.
 * 
 *
 */
public abstract class AbstractJDomDataObject extends NamedType
{
    public static final String YYYY = "yyyy"; 
    public static final String MM_MYYYY = "MMMyyyy";
    public static final String DD_MM_MYYYY = "ddMMMyyyy";
    public static final String DD_MM_MYYYY_HHMM = "ddMMMyyyy HH:mm";
    public static final String DD_MM_MYYYY_HHMMZ = "ddMMMyyyy HH:mmZ";
    /**
     * Fallbacks tried in this order after the caller's format; the first that parses wins.
     * DateFormat.parse needs only a leading match, so ddMMMyyyy would also accept text with a
     * trailing time and drop the time; the time-bearing format is therefore tried first.
     */
    private static final String[] DATE_FORMATS = {DD_MM_MYYYY_HHMM, DD_MM_MYYYY, MM_MYYYY, YYYY};
    private static final Logger logger = Logger.getLogger(AbstractJDomDataObject.class.getName() );
    public static final String UNIT = "unit";
    /**
     * Writes this object's fields into the given element; toXmlString and buildElementOrRemove
     * rely on it filling the element they pass.
     */
    public abstract void buildElement(Element jdomElement);

    /**
     * Find the given child element and return its content as an integer.
     * @param parentElement Element to find child element in
     * @param childElementName name of the xml child element
     * @param units if not null, receives the child's unit attribute in its first slot
     * @param defaultValue value to return if child element not found
     * @return int: value read in or the default
     */
    protected int parseInt(Element parentElement, String childElementName, String[] units, int defaultValue)
    {
        // A missing child leaves the default and leaves units untouched; a present child without a
        // unit attribute sets units[0] to null.
        int val = defaultValue;
        Element child = parentElement.getChild( childElementName );
        if (child != null)
        {
            val = XMLUtilities.getContentAsInt( child, defaultValue );
            if( units != null )
            {
                units[0] = child.getAttributeValue(UNIT);
            }
        }
        return val;
    }
    
    /**
     * Parse a locale formatted double from the content of the named child element.
     * @param parentElement Element to find child element in
     * @param childElementName name of the xml child element
     * @param units if not null, receives the child's unit attribute in its first slot
     * @param defaultValue value to return if child element cannot be found or parsed
     * @return double: value read in or the default
     */
    protected double parseFormattedDouble(Element parentElement, String childElementName, String[] units, double defaultValue)
    {
        // Uses the default locale's number format, so grouping and decimal marks follow that
        // locale, e.g. "1,234.5" reads as 1234.5 in an English locale.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance();
        double val = defaultValue;
        try
        {
            Element child = parentElement.getChild( childElementName );
            if (child != null)
            {
                if( units != null )
                {
                    units[0] = child.getAttributeValue(UNIT);
                }
                // Parsing stops at the first character that cannot belong to a number, so "12abc"
                // yields 12; text with no leading number falls to the catch and keeps the default.
                val = df.parse( child.getText() ).doubleValue();
            }
        }
        catch (ParseException e)
        {
            logger.warning("parseFormattedDouble:Caught ParseException.\n" +
                    e.getLocalizedMessage());
        }
        return val;
    }
    /**
     * Find the given child element and return its content as a double.
     * @param parentElement Element to find child element in
     * @param childElementName name of the xml child element
     * @param units if not null, receives the child's unit attribute in its first slot
     * @param defaultValue value to return if child element not found
     * @return double: value read in or the default
     */
    protected double parseDouble(Element parentElement, String childElementName, String[] units, double defaultValue)
    {
        double val = defaultValue;
        Element child = parentElement.getChild( childElementName );
        if (child != null)
        {
            // A present child is read with the same default, and units[0] is set only in that
            // case.
            val = XMLUtilities.getContentAsDouble( child, defaultValue );
            if( units != null )
            {
                units[0] = child.getAttributeValue(UNIT);
            }
        }
        return val;
    }

    
    /**
     * Converts a camelCaseWord to a lower case underscore_separated_word
     * @param word to convert
     * @return string in lower case with underscores
     */
    public static String camelCaseToLowerUnderbar(String word)
    {
        if (word != null)
        {
            // Each match is one letter plus following lowercase letters; digits and other
            // characters are dropped. Runs of lone capitals join into one acronym token, so
            // "XMLData" gives "xml_data", "LocationLevelURL" gives "location_level_url" and
            // "Level2Type" gives "level_type".
            Pattern pattern = Pattern.compile("([A-Z]|[a-z])[a-z]*");
            List<String> tokens = new ArrayList<String>();
            Matcher matcher = pattern.matcher(word);
            String acronym = "";
            while(matcher.find())
            {
                String found = matcher.group();
                if (found.matches("^[A-Z]$"))
                {
                    acronym += found;
                }
                else
                {
                    if (acronym.length() > 0)
                    {
                        tokens.add(acronym);
                        acronym = "";
                    }
                    tokens.add(found);
                }
            }
            if (acronym.length() > 0)
            {
                tokens.add(acronym);
            }

            // Input with no letters gives no tokens and is returned unchanged, as is null.
            if (!tokens.isEmpty())
            {
                StringBuilder sb = new StringBuilder();

                // The first token goes in bare so underscores fall only between tokens.
                sb.append(tokens.remove(0));
                for (String s : tokens)
                {
                    sb.append('_');
                    sb.append(s);
                }
                return sb.toString().toLowerCase();
            }
        }
        return word;
    }

    private static String removePrefix(String in, String prefix)
    {
        if (in.startsWith(prefix))
        {
            return in.substring(prefix.length());
        }
        else
        {
            return in;
        }
    }
    
    private static String removeSuffix(String in, String suffix)
    {
        if (in.endsWith(suffix))
        {
            return in.substring(0, in.length() - suffix.length());
        }
        else
        {
            return in;
        }
    }

    /**
     * Derived from the runtime class, e.g. "hec.data.level.JDomSeasonalValueImpl" becomes
     * "SeasonalValue" and then "seasonal_value".
     */
    protected String getDefaultElementName()
    {
        String className = this.getClass().getName();
        String justClassName = className.substring(className.lastIndexOf('.') + 1);
        String middlePart = removeSuffix(removePrefix(justClassName, "JDom"),"Impl");

        return AbstractJDomDataObject.camelCaseToLowerUnderbar(middlePart);
    }
    

    /**
     * builds an xml text string from this object
     * @return xml text string of this object, or null on failure
     */
    public String toXmlString()
    {
        // A fresh element is built on every call, so no earlier output is reused; null is returned
        // when serialising fails.
        String retval = null;
        
        // default to using default element name
        Element element = new Element(getDefaultElementName());
        buildElement(element);
        
        try
        {
            retval = BaseXMLUtilities.toXmlString( element );
        }
        catch (IOException ex)
        {
            logger.log( Level.WARNING, "toXmlString:Caught IOException.", ex );
        }
        return retval;
    }
    
    public static double getXmlValue(ParamDouble paramDouble, Element parent, String childName, int typeId)
    {
        String xmlUnit = XMLUtilities.getChildElementAttribute(parent, childName, "unit");
        // Negative infinity is the fallback for a missing or unreadable child; a value without a
        // unit attribute, or one RMAConst treats as undefined, is returned unconverted.
        double value = XMLUtilities.getChildElementAsDouble(parent, childName, Double.NEGATIVE_INFINITY);
        if( xmlUnit != null && ! RMAConst.isUndefinedValue(value) )
        {
            int xmlUnitSys = Units.getUnitSystemForUnits(xmlUnit);
            if (!Units.isValidUnitsSystem(xmlUnitSys)) // if !valid
            {
                // An unknown unit is only logged; the conversion below still runs with the unit
                // system that was found.
                logger.severe("Could not find a valid unit system for unit:" + xmlUnit);
            }
            // Overwrites the caller's paramDouble value, parameter id and unit system.
            paramDouble.setValue(value);
            paramDouble.setParameterId(typeId);
            paramDouble.setUnitSystem(xmlUnitSys);
            // Values are returned in unit system 2, the same system setXmlValue converts from, so
            // a read then write keeps the file's unit.
            value = paramDouble.convertToUnitSystem(2);
        }
        return value;
    }
    
    public static void setXmlValue(ParamDouble paramDouble, Element parent, String childName, Double value, int typeId)
    {
        // The child is created if absent, so it exists even when the value is null.
        Element child = XMLUtilities.getOrCreateChild(parent, childName);
        if (value != null && ! RMAConst.isUndefinedValue(value))
        {
            String xmlUnit = child.getAttributeValue(UNIT);
            // With no unit attribute, or a typeId of -1, the value is written unconverted in
            // system 2 and the attribute is set to that system's unit when one is known.
            if (xmlUnit == null || typeId == -1)
            {
                String paramUnit = Parameter.getUnitsStringForSystem(typeId, 2);
                if (paramUnit != null)
                {
                    child.setAttribute("unit", paramUnit);
                }
            }
            else
            {
                // An existing unit attribute is kept and the value is converted from system 2 into
                // it.
                int xmlUnitSys = Units.getUnitSystemForUnits(xmlUnit);
                if (!Units.isValidUnitsSystem(xmlUnitSys))  // if !valid
                {
                    logger.severe("Units system " + xmlUnitSys + " is not a valid unit system");
                }
                paramDouble.setParameterId(typeId);
                paramDouble.setUnitSystem(2);

                paramDouble.setValue(value);
                value = paramDouble.convertToUnitSystem(xmlUnitSys);
            }
            child.setText(Double.toString(value));
        }
        else
        {
            // A null or undefined value blanks the text but keeps any unit attribute.
            child.setText( "" );
        }
    }
    
    public static Date getXmlDate(Element parent, String childName, String dateFormat)
    {
        // Returns null for a null parent or name, for missing or empty text, and when no format
        // parses.
        if (parent == null || childName == null)
        {
            return null;
        }
        String dateString = parent.getChildText(childName);
        
        if (dateString == null || dateString.isEmpty())
        {
            return null;
        }
        try
        {
            // A new SimpleDateFormat per call keeps the non-thread-safe formatter unshared; it
            // parses in the default time zone. A malformed pattern throws
            // IllegalArgumentException, which is not caught.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            return sdf.parse(dateString);
        }
        catch (ParseException e)
        {
            // try the static formats
            for (int ii = 0; ii < DATE_FORMATS.length; ii++)
            {
                try
                {
                    // dateFormat is reused here, so the log below names the last fallback tried,
                    // not the caller's format.
                    dateFormat = DATE_FORMATS[ii];
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                    return sdf.parse(dateString);
                }
                catch (ParseException e1)
                {
                    // loop again
                }
            }
            
            logger.log(Level.FINE, "Error parsing " + childName + " date " + dateString + " as " + dateFormat);
        }
        return null;
    }
    
    public static void setXmlDate(Element element, String childName, String dateFormat, Date date)
    {
        // Empty text is what getXmlDate reads back as null.
        String dateString = ""; // null date is blank
        if (date != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            dateString = sdf.format(date);
        }
        Element child = XMLUtilities.getOrCreateChild(element, childName);
        child.setText(dateString);
    }

    /**
     * Gets or creates the named child element; if jdom is not null, passes the child element
     * to its buildElement method, else removes the child element's content.
     * @param element
     * @param childName
     * @param jdom
     * @return the child element
     */
    protected Element buildElementOrRemove(Element element, String childName, AbstractJDomDataObject jdom)
    {
        // With no object the child stays in place but its content is removed; its attributes are
        // kept.
        Element child = XMLUtilities.getOrCreateChild( element, childName );
        if (jdom != null)
        {
            jdom.buildElement( child );
        }
        else
        {
            child.removeContent();
        }
        return child;
    }

}
