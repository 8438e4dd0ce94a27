/*
 * Holds a reference to one location level (an office and location, a parameter, parameter type and
 * duration, and a specified level) plus an optional attribute with value and units, and converts
 * it between JDom XML, dotted id strings and setter calls. State enters through one of the
 * constructors. The element constructor reads optional child elements and logs bad parameter
 * parts. The two string constructors parse ids with regular expressions and throw DataSetException
 * on a mismatch. The copy constructor routes another reference through its XML. Parameter, type
 * and duration share one prototype object created on first need, so the setters for any of them
 * fill the same instance. buildElement writes the state back to XML, the two id getters rebuild
 * the id strings, and equals and hashCode compare parameter parts by their string form.
 */
package hec.data.level;

import hec.data.AbstractJDomDataObject;
import hec.data.DataSetException;
import hec.data.DataSetIllegalArgumentException;
import hec.data.DbOfficeId;
import hec.data.Duration;
import hec.data.JDomDataObjectFactory;
import hec.data.Parameter;
import hec.data.ParameterType;
import hec.data.location.LocationTemplate;
import hec.util.XMLUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * Provides a reference to a location level, optionally including an attribute value
 *
 * @see ILocationLevelRef
 */
public class JDomLocationLevelRef extends AbstractJDomDataObject implements
                                                               ILocationLevelRef {

    /**
     * Delimiter for the string representation of the various components that comprise a
     * location level name
     */
    public static final String DELIM = ".";

    /**
     * Office-scoped id of the specified level. It stays null until it is set from XML, from a
     * parsed id, or by setSpecifiedLevel or setSpecifiedLevelId.
     */
    private JDomSpecifiedLevelImpl _specifiedLevel;
    /**
     * Office and location of the level. getOfficeId and getLocationId read through it and return
     * null while it is absent.
     */
    private LocationTemplate _locRef;
    /**
     * Holds the parameter, parameter type and duration together. Whichever setter or XML child
     * needs it first creates it, so any of its three parts may still be null.
     */
    private JDomParameterTypedValueImpl _parameterTypedValue;
    /**
     * Optional attribute, where null means the reference names only the level. equals, hashCode
     * and the combined id string all treat null as "no attribute".
     */
    private JDomAttributeParameterTypedValue _attribute;

    // regex for parsing location level id; empty components are allowed here
    public final String levelIdParsingRegexp = "([^\\.]*)\\.([^\\.]*)\\.([^\\.]*)\\.([^\\.]*)\\.([^\\.\\;]*)";
    /**
     * Used by the five-argument constructor. Each of the five groups stops at a dot and the fifth
     * also stops at a semicolon, so under matches() an id that carries an attribute suffix fails.
     * For 'Loc1.Stage.Inst.0.Spec1' the groups are Loc1, Stage, Inst, 0 and Spec1. These patterns
     * are instance fields, so each object compiles its own copies.
     */
    public final Pattern levelIdParsingPattern = Pattern.compile(levelIdParsingRegexp);
    // regex for parsing level attribute id
    public final String attributeIdParsingRegexp = "(.*)\\.(.*)\\.(.*)";
    /**
     * The groups are greedy and may be empty. For 'A.B.C.D' the first group takes 'A.B' and the
     * last two take 'C' and 'D', so only the last two dots split the id.
     */
    public final Pattern attributeIdParsingPattern = Pattern.compile(attributeIdParsingRegexp);
    // regex for parsing a location level id with an optional attribute id, value and units
    public final String fullLevelAttributeParsingRegexp = "(([^.]+)\\.([^.]+)\\.([^.]+)\\.([^.]+)\\.([^.;]+))(;(([^.]+)\\.([^.]+)\\.([^.]+)\\.([-]?\\d+(?:[,]\\d+)*(?:[.]\\d*)?)),(.*))?";
    /**
     * Group 1 is the whole level id and groups 2 to 6 are its parts. Group 7 is the optional
     * ';...' suffix, groups 9 to 11 are the attribute parameter, type and duration, group 12 is
     * the numeric value and group 13 is the units after the comma. The value allows a leading
     * minus, comma-grouped digits and a decimal part, so '...;A.B.C.-1,000.5,ft' gives value
     * '-1,000.5' and units 'ft'.
     */
    public final Pattern fullLevelAttributeParsingPattern = Pattern.compile(fullLevelAttributeParsingRegexp);

    /**
     * Constructor.
     */
    public JDomLocationLevelRef() {
    }

    /**
     * Constructor using JDom element tree
     *
     * @param ele the element tree to use as a basis for this location level reference
     */
    public JDomLocationLevelRef(Element ele) {
        // A null element leaves every field null, the same as the no-argument constructor.
        if (ele == null) {
            return;
        }
        // Each child element is optional and is read on its own, and a missing child leaves its
        // field null.
        Element e = ele.getChild("specified_level");
        if (e != null) {
            _specifiedLevel = new JDomSpecifiedLevelImpl(e);
        }
        e = ele.getChild("loc_ref");
        if (e != null) {
            _locRef = LocationTemplate.parse(e);
        }
        // The prototype is created before the Parameter is built, so a rejected id still leaves an
        // empty prototype behind. The failure is only logged at FINE and construction carries on.
        e = ele.getChild("parameter");
        if (e != null) {
            try {
                String param = e.getAttributeValue("id");
                // Shared with the parameter_type and duration branches below: whichever child
                // comes first creates the prototype, and the others add to it.
                if (_parameterTypedValue == null) {
                    _parameterTypedValue = new JDomParameterTypedValueImpl();
                }
                _parameterTypedValue.setParameter(new Parameter(param));
            }
            catch (DataSetIllegalArgumentException ex) {
                Logger.getLogger(JDomLocationLevelRef.class.getName()).log(Level.FINE, null, ex);
            }
        }
        e = ele.getChild("parameter_type");
        if (e != null) {
            try {
                String paramType = e.getAttributeValue("id");
                if (_parameterTypedValue == null) {
                    _parameterTypedValue = new JDomParameterTypedValueImpl();
                }
                _parameterTypedValue.setParameterType(new ParameterType(paramType));
            }
            catch (DataSetIllegalArgumentException ex) {
                Logger.getLogger(JDomLocationLevelRef.class.getName()).log(Level.FINE, null, ex);
            }
        }
        // Duration is read from the id attribute like the other two; buildElement writes it back
        // from Duration.toString().
        e = ele.getChild("duration");
        if (e != null) {
            try {
                String duration = e.getAttributeValue("id");
                if (_parameterTypedValue == null) {
                    _parameterTypedValue = new JDomParameterTypedValueImpl();
                }
                _parameterTypedValue.setDuration(new Duration(duration));
            }
            catch (DataSetIllegalArgumentException ex) {
                Logger.getLogger(JDomLocationLevelRef.class.getName()).log(Level.FINE, null, ex);
            }
        }
        // setAttribute keeps an object that is already the JDom attribute type, so the parsed
        // attribute is stored as built here.
        e = ele.getChild("attribute");
        if (e != null) {
            JDomAttributeParameterTypedValue attribute = new JDomAttributeParameterTypedValue(e);
            setAttribute(attribute);
        }
    }

    /**
     * Copy Constructor.
     *
     * @param spec the
     * {@link ILocationLevelRef}
     *             to construct this object from.
     */
    public JDomLocationLevelRef(ILocationLevelRef spec) {
        // Copies by running spec through its XML string and the element constructor, so only what
        // spec writes into that XML is carried over. Invalid parameter parts in it are dropped
        // with a FINE log rather than thrown.
        this(JDomDataObjectFactory.getRootElement(spec.toXmlString()));
    }

    /**
     * Constructor using the minimum necessary strings to uniquely identify a location
     * level reference
     *
     * @param officeId                     the office that owns the location level
     * @param completeLocLevelIdWithAttribute the location level id to use for the
     * {@link SpecifiedLevel}, {@link LocationTemplate}, {@link Parameter}, {@link ParameterType}, and {@link Duration}. The optional attribute identifier, value, and units are appended to the location level id string as 
     * {@literal <}attribute parameter{@literal >}{@code .}{@literal <}attribute parameter type{@literal >}{@code .}{@literal <}attribute duration{@literal >}{@code .}{@literal <}attribute value{@literal >}{@code ,}{@literal <}attribute units{@literal >}.
     * <p>
     * Examples:
     * <ul><li>Simple ID 'Loc1.Stage.Inst.0.Spec1': Loc1.Stage.Inst.0.Spec1</li>
     * <li>ID with attribute: 'Loc1.Stage.Inst.0.Spec1;Attr1.Const.0d.4,meters'</li></ul>
     * </p>
     * @throws DataSetException if the specified id is invalid
     */
    public JDomLocationLevelRef(String officeId, String completeLocLevelIdWithAttribute)
            throws DataSetException {
        // Splits the id into five dot-separated components and the optional attribute after a
        // semicolon. The regex rejects empty components, and so does the check below.
        Matcher matcher = fullLevelAttributeParsingPattern.matcher(completeLocLevelIdWithAttribute);
        // groupCount reports the pattern's 13 groups, so matches() alone decides which branch
        // runs.
        if (matcher.matches() && matcher.groupCount() >= 5) {
            // Group 1 holds the whole level id, so its parts start at group 2.
            String loc = matcher.group(2);
            String sparameter = matcher.group(3);
            String sparameterType = matcher.group(4);
            String sduration = matcher.group(5);
            String specLevelId = matcher.group(6);
            // Empty components are rejected. For example, "Loc1..Inst.0.Spec1" throws instead of
            // building a blank parameter.
            if(loc == null || loc.isEmpty() || sparameter == null || sparameter.isEmpty()
               || sparameterType == null || sparameterType.isEmpty()
               || sduration == null || sduration.isEmpty()
               || specLevelId == null || specLevelId.isEmpty()) {
                throw new DataSetException("Illegal location level identifier: " + completeLocLevelIdWithAttribute);
            }
            // The location and the specified level both get the same office id.
            setLocationRef(new LocationTemplate(officeId, loc));
            Parameter parameter = new Parameter(sparameter);
            ParameterType parameterType = new ParameterType(sparameterType);
            Duration duration = new Duration(sduration);
            setPrototypeLevel(new JDomParameterTypedValueImpl(parameter, parameterType, duration));
            setSpecifiedLevel(new JDomSpecifiedLevelImpl(new DbOfficeId(officeId), specLevelId));
            // The attribute fields are only filled when the id has an attribute part; otherwise
            // the object has no attribute.
            if (matcher.group(7) != null) {
                // Group 8 is the attribute id together with the value, so the separate fields
                // start at group 9. For ';Attr1.Const.0d.4,meters' this gives Attr1, Const, 0d, 4
                // and meters.
                String sattrParam = matcher.group(9);
                String sattrParamType = matcher.group(10);
                String sattrDuration = matcher.group(11);
                String attributeValue = matcher.group(12);
                String attributeUnits = matcher.group(13);
                Parameter attrParameter = new Parameter(sattrParam);
                ParameterType attrParameterType = new ParameterType(sattrParamType);
                Duration attrDuration = new Duration(sattrDuration);
                // Assigned directly; setAttribute would store this same instance anyway.
                _attribute = new JDomAttributeParameterTypedValue(attrParameter, attrParameterType, attrDuration, attributeValue, attributeUnits);
            }
        }
        else {
            // Reached by any id that does not match as a whole, such as one with four parts, or a
            // non-numeric attribute value like ';A.B.C.x,ft'.
            throw new DataSetException("Illegal location level identifier: " + completeLocLevelIdWithAttribute);
        }
    }

    /**
     * Constructor using the minimum necessary strings to uniquely identify a location
     * level reference
     *
     * @param officeId                     the office that owns the location level
     * @param locLevelId the location level id to use for the
     * {@link SpecifiedLevel}, {@link LocationTemplate}, {@link Parameter}, {@link ParameterType}, and {@link Duration}. 
     * @param attributeId the optional attribute id to use for the attribute {@link Parameter}, {@link ParameterType}, and {@link Duration}.
     * @param attributeValue the value of the location level attribute
     * @param attributeUnits the units for attribute value
     * @throws DataSetException if the specified id is invalid
     */
    public JDomLocationLevelRef(String officeId, String locLevelId, String attributeId, String attributeValue, String attributeUnits)
            throws DataSetException {
        // An id with a ';' attribute suffix does not match this pattern; here the attribute comes
        // in through the last three arguments instead.
        Matcher matcher = levelIdParsingPattern.matcher(locLevelId);
        if (matcher.matches() && matcher.groupCount() == 5) {
            String loc = matcher.group(1);
            setLocationRef(new LocationTemplate(officeId, loc));
            String sparameter = matcher.group(2);
            String sparameterType = matcher.group(3);
            String sduration = matcher.group(4);
            Parameter parameter = new Parameter(sparameter);
            ParameterType parameterType = new ParameterType(sparameterType);
            Duration duration = new Duration(sduration);
            setPrototypeLevel(new JDomParameterTypedValueImpl(parameter, parameterType, duration));
            String specLevelId = matcher.group(5);
            setSpecifiedLevel(new JDomSpecifiedLevelImpl(new DbOfficeId(officeId), specLevelId));
            // The attribute is built only when id, value and units are all given, and if any is
            // null the attribute stays null without an error. The value string is stored as
            // passed, with no numeric pattern applied to it.
            if (attributeId != null && attributeValue != null && attributeUnits != null) {
                matcher = attributeIdParsingPattern.matcher(attributeId);
                // An attribute id with fewer than two dots throws here, after the level fields
                // were set. A throwing constructor returns no object, so none of that state
                // reaches the caller.
                if (!matcher.matches() || matcher.groupCount() != 3) {
                    throw new DataSetException("Illegal location level attribute identifier: " + attributeId);
                }
                String sattrParam = matcher.group(1);
                String sattrParamType = matcher.group(2);
                String sattrDuration = matcher.group(3);
                Parameter attrParameter = new Parameter(sattrParam);
                ParameterType attrParameterType = new ParameterType(sattrParamType);
                Duration attrDuration = new Duration(sattrDuration);
                _attribute = new JDomAttributeParameterTypedValue(attrParameter, attrParameterType, attrDuration, attributeValue, attributeUnits);
            }
        }
        else {
            throw new DataSetException("Illegal location level identifier: " + locLevelId);
        }
    }

    @Override
    public void buildElement(Element root) {
        // A null root is ignored.
        if (root == null) {
            return;
        }
        Element e;
        // Each part is written into its child element, or its child is removed when the field is
        // null. Calling this again on an element built earlier therefore brings it in line with
        // the current fields.
        if (_specifiedLevel != null) {
            e = XMLUtilities.getOrCreateChild(root, "specified_level");
            _specifiedLevel.buildElement(e);
        }
        else {
            root.removeChild("specified_level");
        }
        if (_locRef != null) {
            e = XMLUtilities.getOrCreateChild(root, "loc_ref");
            _locRef.buildElement(e);
        }
        else {
            root.removeChild("loc_ref");
        }
        // Parameter, type and duration are written as separate children carrying an id attribute,
        // the same layout the element constructor reads. Each child is dropped on its own when its
        // part is null.
        if (_parameterTypedValue != null && _parameterTypedValue.getParameter() != null) {
            e = XMLUtilities.getOrCreateChild(root, "parameter");
            e.setAttribute("id", _parameterTypedValue.getParameter().getParameter());
        }
        else {
            root.removeChild("parameter");
        }
        if (_parameterTypedValue != null && _parameterTypedValue.getParameterType() != null) {
            e = XMLUtilities.getOrCreateChild(root, "parameter_type");
            e.setAttribute("id", _parameterTypedValue.getParameterType().getParameterType());
        }
        else {
            root.removeChild("parameter_type");
        }
        if (_parameterTypedValue != null && _parameterTypedValue.getDuration() != null) {
            e = XMLUtilities.getOrCreateChild(root, "duration");
            // Duration uses toString, while parameter and parameter type use their own getters for
            // the id text.
            e.setAttribute("id", _parameterTypedValue.getDuration().toString());
        }
        else {
            root.removeChild("duration");
        }
        // Uses the package accessor, which returns the same field as getAttribute but typed as the
        // JDom class that has buildElement.
        if (getAttributeObject() != null) {
            e = XMLUtilities.getOrCreateChild(root, "attribute");
            getAttributeObject().buildElement(e);
        }
        else {
            root.removeChild("attribute");
        }
    }

    @Override
    public final void setSpecifiedLevel(ISpecifiedLevel level) {
        // A null level is ignored and the current one is kept, unlike setLocationRef and
        // setAttribute, which accept null. Other implementations are replaced by a new
        // JDomSpecifiedLevelImpl built from them, so buildElement can serialize them.
        if (level != null) {
            if (level instanceof JDomSpecifiedLevelImpl) {
                _specifiedLevel = (JDomSpecifiedLevelImpl) level;
            }
            else {
                _specifiedLevel = new JDomSpecifiedLevelImpl(level);
            }
        }
    }

    @Override
    public ISpecifiedLevel getSpecifiedLevel() {
        return _specifiedLevel;
    }

    @Override
    public LocationTemplate getLocationRef() {
        return _locRef;
    }

    @Override
    public final void setLocationRef(LocationTemplate locRef) {
        // Null is stored as is and clears the location, the office id included.
        _locRef = locRef;
    }

    @Override
    public Parameter getParameter() {
        // The getters return null while no prototype exists, rather than creating one.
        if (_parameterTypedValue == null) {
            return null;
        }
        return _parameterTypedValue.getParameter();
    }

    @Override
    public void setParameter(Parameter parameter) {
        // The setters create the prototype on first use, so setting one part leaves the other two
        // null.
        if (_parameterTypedValue == null) {
            _parameterTypedValue = new JDomParameterTypedValueImpl();
        }
        _parameterTypedValue.setParameter(parameter);
    }

    @Override
    public ParameterType getParameterType() {
        if (_parameterTypedValue == null) {
            return null;
        }
        return _parameterTypedValue.getParameterType();
    }

    @Override
    public void setParameterType(ParameterType parameterType) {
        if (_parameterTypedValue == null) {
            _parameterTypedValue = new JDomParameterTypedValueImpl();
        }
        _parameterTypedValue.setParameterType(parameterType);
    }

    @Override
    public Duration getDuration() {
        if (_parameterTypedValue == null) {
            return null;
        }
        return _parameterTypedValue.getDuration();
    }

    @Override
    public void setDuration(Duration duration) {
        if (_parameterTypedValue == null) {
            _parameterTypedValue = new JDomParameterTypedValueImpl();
        }
        _parameterTypedValue.setDuration(duration);
    }

    @Override
    public IParameterTypedValue getPrototypeLevel() {
        // Returns the prototype field itself, so changes made through it show up in this
        // reference.
        return _parameterTypedValue;
    }

    @Override
    public final void setPrototypeLevel(IParameterTypedValue prototypeParameterTypedValue) {
        // Null keeps the current prototype. A value of another type is replaced by a new
        // JDomParameterTypedValueImpl built from it.
        if (prototypeParameterTypedValue != null) {
            if (prototypeParameterTypedValue instanceof JDomParameterTypedValueImpl) {
                _parameterTypedValue = (JDomParameterTypedValueImpl) prototypeParameterTypedValue;
            }
            else {
                _parameterTypedValue = new JDomParameterTypedValueImpl(prototypeParameterTypedValue);
            }
        }
    }

    /**
     * Returns the same object as getSpecifiedLevel, typed as the JDom class.
     */
    JDomSpecifiedLevelImpl getSpecifiedLevelObject() {
        return _specifiedLevel;
    }

    @Override
    public int hashCode() {
        // Location and specified level use their own hashCode, as equals uses their equals.
        // Parameter and attribute parts are hashed from their toString, matching equals, which
        // compares them by string form.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_locRef == null) ? 0 : _locRef.hashCode());
        result = prime * result + ((_specifiedLevel == null) ? 0 : _specifiedLevel.hashCode());
        result = prime * result + ((_parameterTypedValue != null && _parameterTypedValue.getParameter() != null)
                ? _parameterTypedValue.getParameter().toString().hashCode() : 0);
        result = prime * result + ((_parameterTypedValue != null && _parameterTypedValue.getParameterType() != null)
                ? _parameterTypedValue.getParameterType().toString().hashCode() : 0);
        result = prime * result + ((_parameterTypedValue != null && _parameterTypedValue.getDuration() != null)
                ? _parameterTypedValue.getDuration().toString().hashCode() : 0);
        result = prime * result + ((_attribute != null && _attribute.getParameter() != null)
                ? _attribute.getParameter().toString().hashCode() : 0);
        result = prime * result + ((_attribute != null && _attribute.getParameterType() != null)
                ? _attribute.getParameterType().toString().hashCode() : 0);
        result = prime * result + ((_attribute != null && _attribute.getDuration() != null)
                ? _attribute.getDuration().toString().hashCode() : 0);
        // Value and units are plain strings and are hashed directly.
        result = prime * result + ((_attribute != null && _attribute.getValue() != null)
                ? _attribute.getValue().hashCode() : 0);
        result = prime * result + ((_attribute != null && _attribute.getUnits() != null)
                ? _attribute.getUnits().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        JDomLocationLevelRef other = (JDomLocationLevelRef) obj;
        if (_locRef == null) {
            if (other._locRef != null) {
                return false;
            }
        }
        else if (!_locRef.equals(other._locRef)) {
            return false;
        }
        if (_specifiedLevel == null) {
            if (other._specifiedLevel != null) {
                return false;
            }
        }
        else if (!_specifiedLevel.equals(other._specifiedLevel)) {
            return false;
        }
        // A prototype present on one side and absent on the other counts as unequal, even if all
        // its parts are null.
        if (_parameterTypedValue == null) {
            if (other._parameterTypedValue != null) {
                return false;
            }
        }
        else if (other._parameterTypedValue == null) {
            return false;
        }
        else {
            // Each part compares by its string form, and null equals only null.
            Parameter parameter = _parameterTypedValue.getParameter();
            ParameterType parameterType = _parameterTypedValue.getParameterType();
            Duration duration = _parameterTypedValue.getDuration();
            Parameter otherParameter = (other._parameterTypedValue.getParameter());
            ParameterType otherParameterType = other._parameterTypedValue.getParameterType();
            Duration otherDuration = other._parameterTypedValue.getDuration();
            if (parameter == null) {
                if (otherParameter != null) {
                    return false;
                }
            }
            else if (otherParameter == null) {
                return false;
            }
            else if (!(parameter.toString().equals(otherParameter.toString()))) {
                return false;
            }
            if (parameterType == null) {
                if (otherParameterType != null) {
                    return false;
                }
            }
            else if (otherParameterType == null) {
                return false;
            }
            else if (!(parameterType.toString().equals(otherParameterType.toString()))) {
                return false;
            }
            if (duration == null) {
                if (otherDuration != null) {
                    return false;
                }
            }
            else if (otherDuration == null) {
                return false;
            }
            else if (!(duration.toString().equals(otherDuration.toString()))) {
                return false;
            }
        }
        // The attribute follows the same rules. Value and units are compared as plain strings, so
        // '4' and '4.0' differ.
        if (_attribute == null) {
            if (other._attribute != null) {
                return false;
            }
        }
        else if (other._attribute == null) {
            return false;
        }
        else {
            Parameter attrParam = _attribute.getParameter();
            ParameterType attrParameterType = _attribute.getParameterType();
            Duration attrDuuration = _attribute.getDuration();
            Parameter otherAttrParameter = (other._attribute.getParameter());
            ParameterType otherAttrParameterType = other._attribute.getParameterType();
            Duration otherAttrDuration = other._attribute.getDuration();
            String attrValue = _attribute.getValue();
            String otherValue = other._attribute.getValue();
            String attrUnits = _attribute.getUnits();
            String otherUnits = other._attribute.getUnits();
            if (attrParam == null) {
                if (otherAttrParameter != null) {
                    return false;
                }
            }
            else if (otherAttrParameter == null) {
                return false;
            }
            else if (!(attrParam.toString().equals(otherAttrParameter.toString()))) {
                return false;
            }
            if (attrParameterType == null) {
                if (otherAttrParameterType != null) {
                    return false;
                }
            }
            else if (otherAttrParameterType == null) {
                return false;
            }
            else if (!(attrParameterType.toString().equals(otherAttrParameterType.toString()))) {
                return false;
            }
            if (attrDuuration == null) {
                if (otherAttrDuration != null) {
                    return false;
                }
            }
            else if (otherAttrDuration == null) {
                return false;
            }
            else if (!(attrDuuration.toString().equals(otherAttrDuration.toString()))) {
                return false;
            }
            if (attrValue == null) {
                if (otherValue != null) {
                    return false;
                }
            }
            else if (!(attrValue.equals(otherValue))) {
                return false;
            }
            if (attrUnits == null) {
                if (otherUnits != null) {
                    return false;
                }
            }
            else if (!(attrUnits.equals(otherUnits))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives only the level id without the attribute, so an incomplete reference prints as an
        // empty string.
        return getLocationLevelId();
    }

    /**
     * @return the location level name
     */
    @Override
    public String getLocationLevelId() {
        StringBuilder sb = new StringBuilder();
        // All five parts must be set, otherwise the result is empty rather than partial. The
        // prototype's own string form sits between the location id and the specified level string,
        // each joined by DELIM.
        if (_locRef != null && _parameterTypedValue != null && _parameterTypedValue.getParameter() != null
                && _parameterTypedValue.getParameterType() != null && _parameterTypedValue.getDuration() != null
                && _specifiedLevel != null) {
            sb.append(_locRef.getLocationId()).append(DELIM).append(_parameterTypedValue.toString()).append(DELIM).append(_specifiedLevel.toString());
        }
        return sb.toString();
    }
    
    /**
     * @return the location level name, followed by the attribute id, value and units when
     * a complete attribute is set
     */
    @Override
    public String getLocationLevelAttributeValueUnitsId() {
        StringBuilder sb = new StringBuilder();
        sb.append(getLocationLevelId());
        // The suffix is added only when all five attribute parts are set, and a partial attribute
        // is left out without notice. With level id 'Loc1.Stage.Inst.0.Spec1' and attribute parts
        // Attr1, Const, 0d, 4 and meters the result is
        // 'Loc1.Stage.Inst.0.Spec1;Attr1.Const.0d.4,meters', the form the two-argument constructor
        // parses. If the level is incomplete, the result starts with ';'.
        if (_attribute != null) {
            Parameter attrParam = _attribute.getParameter();
            ParameterType attrParamType = _attribute.getParameterType();
            Duration attrDuration = _attribute.getDuration();
            String attrValue = _attribute.getValue();
            String attrUnits = _attribute.getUnits();
            if (attrParam != null && attrParamType != null && attrDuration != null && attrValue != null && attrUnits != null) {
                sb.append(";").append(attrParam.toString()).append(DELIM).append(attrParamType.toString()).append(DELIM).append(attrDuration.toString())
                    .append(DELIM).append(attrValue.toString()).append(",").append(attrUnits);
            }
        }
        return sb.toString();
    }

    @Override
    public String getOfficeId() {
        // The office comes only from the location ref, not from the specified level.
        if (_locRef == null) {
            return null;
        }
        return _locRef.getOfficeId();
    }

    public void setOfficeId(String officeId) {
        // A null or empty id with no location ref does nothing, so no empty LocationTemplate is
        // created. When a ref exists, null or empty is stored as given.
        if (_locRef == null && (officeId == null || officeId.isEmpty())) {
            return;
        }
        if (_locRef == null) {
            _locRef = new LocationTemplate();
        }
        _locRef.setOfficeId(officeId);
        // The specified level takes the office only when it has none, so a different office
        // already set on it is kept.
        if (_specifiedLevel != null && _specifiedLevel.getOfficeId() == null) {
            _specifiedLevel.setOfficeId(officeId);
        }
    }

    public String getLocationId() {
        if (_locRef == null) {
            return null;
        }
        return _locRef.getLocationId();
    }

    public void setLocationId(String locationId) {
        // Same no-op rule as setOfficeId. A LocationTemplate created here has no office until one
        // is set.
        if (_locRef == null && (locationId == null || locationId.isEmpty())) {
            return;
        }
        if (_locRef == null) {
            _locRef = new LocationTemplate();
        }
        _locRef.setLocationId(locationId);
    }

    public void setDurationId(String durationId) throws DataSetIllegalArgumentException {
        // Null or empty input with no prototype does nothing. Otherwise null clears the duration,
        // while any other string, empty included, goes to the Duration constructor, and its
        // DataSetIllegalArgumentException reaches the caller.
        if (_parameterTypedValue == null && (durationId == null || durationId.isEmpty())) {
            return;
        }
        if (_parameterTypedValue == null) {
            _parameterTypedValue = new JDomParameterTypedValueImpl();
        }
        if (durationId != null) {
            _parameterTypedValue.setDuration(new Duration(durationId));
        }
        else {
            _parameterTypedValue.setDuration(null);
        }
    }

    public void setParameterId(String parameterId) throws DataSetIllegalArgumentException {
        // Same rules as setDurationId, applied to the parameter.
        if (_parameterTypedValue == null && (parameterId == null || parameterId.isEmpty())) {
            return;
        }
        if (_parameterTypedValue == null) {
            _parameterTypedValue = new JDomParameterTypedValueImpl();
        }
        Parameter parameter;
        if (parameterId != null) {
            parameter = new Parameter(parameterId);
        }
        else {
            parameter = null;
        }
        _parameterTypedValue.setParameter(parameter);
    }

    public void setParameterTypeId(String parameterTypeId) throws DataSetIllegalArgumentException {
        // Same rules as setDurationId, applied to the parameter type.
        if (_parameterTypedValue == null && (parameterTypeId == null || parameterTypeId.isEmpty())) {
            return;
        }
        if (_parameterTypedValue == null) {
            _parameterTypedValue = new JDomParameterTypedValueImpl();
        }
        ParameterType parameterType;
        if (parameterTypeId != null) {
            parameterType = new ParameterType(parameterTypeId);
        }
        else {
            parameterType = null;
        }
        _parameterTypedValue.setParameterType(parameterType);
    }

    public void setSpecifiedLevelId(String specifiedLevelId) {
        // A new specified level copies the office from the location ref when it is created. Later
        // setOfficeId calls fill it only while it is still null.
        if (_specifiedLevel == null && (specifiedLevelId == null || specifiedLevelId.isEmpty())) {
            return;
        }
        if (_specifiedLevel == null) {
            _specifiedLevel = new JDomSpecifiedLevelImpl();
            if (_locRef != null) {
                _specifiedLevel.setOfficeId(_locRef.getOfficeId());
            }
        }
        _specifiedLevel.setId(specifiedLevelId);
    }

    @Override
    public IAttributeParameterTypedValue getAttribute() {
        return _attribute;
    }

    @Override
    public void setAttribute(IAttributeParameterTypedValue attribute) {
        // instanceof is false for null, so null falls through to the last branch and clears the
        // attribute. Other implementations are replaced by a new JDomAttributeParameterTypedValue
        // built from them.
        if (attribute instanceof JDomAttributeParameterTypedValue) {
            _attribute = (JDomAttributeParameterTypedValue) attribute;
        }
        else if (attribute != null) {
            _attribute = new JDomAttributeParameterTypedValue(attribute);
        }
        else {
            _attribute = null;
        }
    }

    /**
     * Returns the same object as getAttribute, typed as the JDom class that buildElement needs.
     */
    JDomAttributeParameterTypedValue getAttributeObject() {
        return _attribute;
    }
}
