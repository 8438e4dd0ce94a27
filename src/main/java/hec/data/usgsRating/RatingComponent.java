/*
 * Holds a table of rated values keyed by a first measured value, optionally split into several
 * series chosen by a second measured value and into several period offsets, and evaluates it.
 * Instances are built either from XML or DOM through createFromDOMNode, which resolves ID
 * references through shared maps, or directly through set(), which stores the arrays, derives
 * periodOffsetCount and seriesCount, and validates. Setters and getPeriod mark the object dirty,
 * and each lookup method revalidates first when it is dirty. getRatedValue picks period offsets,
 * then measured_2 series, then interpolates within measured_1 and rated and blends the results;
 * toString, equals, hashCode and toXMLString all serialize the same state.
 */
package hec.data.usgsRating;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RatingComponent extends RatingInformation
                             implements Cloneable, RatingSerializableVersion
{
    static final long serialVersionUID = 3627601493815419483L;

    /**
     * Newest object version this code reads; validateVersion compares each instance's VERSION
     * against it.
     */
    public static final String CURRENT_VERSION = "1.0.0";
    /**
     * Version of this instance's data; it stays CURRENT_VERSION except when the private
     * constructor used by createFromDOMNode sets it from the XML version attribute.
     */
    private String VERSION = CURRENT_VERSION;

    protected String              label = null;
    protected RatingPeriod        period = null;
    /**
     * One RatingValues per period offset whose values select among that offset's series; null when
     * there is no second measured value, and single entries may be null for offsets that have only
     * one series.
     */
    protected RatingValues[]      measured_2 = null;
    /**
     * Indexed [period offset][series]; each RatingValues gives the first measured values of one
     * series and pairs with the same cell of rated.
     */
    protected RatingValues[][]    measured_1 = null;
    /**
     * Same shape as measured_1; validate requires rated[p][s] and measured_1[p][s] to have equal
     * lengths.
     */
    protected RatingValues[][]    rated = null;

    /**
     * Set by setPeriod to the period's offset count, or to 1 when there is no period; validate
     * requires both outer array lengths to match it.
     */
    protected int                 periodOffsetCount = 0;
    /**
     * Series count per period offset, derived by setMeasured2; when measured_2 is null its size
     * depends on periodOffsetCount, so setPeriod has to run first.
     */
    protected int[]               seriesCount = null;
    /**
     * Set by every setter and by getPeriod; lookup methods call validate while it is true, and
     * only a validate that passes every check clears it.
     */
    protected boolean             dirty = true;

    /**
     * Parses the text into a DOM document and builds the component from its root with fresh, empty
     * ID maps, so the text cannot reference objects defined outside it.
     */
    public static RatingComponent createFromXML(String xmlSpec)
    throws RatingException
    {
        Document doc = buildDOMDocument(xmlSpec);
        Element root = doc.getDocumentElement();
        return createFromDOMNode(root, null,null,null,null);
    }

    /**
     * The four maps carry ID-to-object bindings across calls: each inline object with a non-empty
     * ID attribute is registered, and each reference element is resolved from the map, failing
     * when the ID is unknown. Passing the same maps for several components lets later ones
     * reference periods or arrays defined by earlier ones. Null maps are replaced by empty ones.
     * Children are read in this order: name, period container, measured_2 container, measured_1
     * container, then rated values.
     */
    public static RatingComponent createFromDOMNode(Node root,
                                                    HashMap ratingPeriodMap,
                                                    HashMap ratingValuesMap,
                                                    HashMap ratingValuesArrayMap,
                                                    HashMap ratingValues2DArrayMap)
    throws RatingException
    {
        NodeList   objNodes    = null;
        NodeList   refNodes    = null;
        if (ratingPeriodMap       == null) ratingPeriodMap      = new HashMap();
        if (ratingValuesMap       == null) ratingValuesMap      = new HashMap();
        if (ratingValuesArrayMap  == null) ratingValuesArrayMap = new HashMap();
        if (ratingValues2DArrayMap== null) ratingValues2DArrayMap = new HashMap();
        // Used only as the prefix of the error messages below.
        String     rootName    = getTagNameLineage(root, "/");
        // DOM getAttribute returns an empty string for a missing attribute, so the length check is
        // what supplies the default version.
        String     objectVersion = ((Element)root).getAttribute("version");
        if (objectVersion == null || objectVersion.length() == 0) objectVersion = CURRENT_VERSION;
        // Label used when no name element is present; more than one name element is an error.
        String     name       = "JustOne";
        NodeList   nodes      = getChildElementsByTagName(root, "name");
        if (nodes != null)
        {
            if (nodes.getLength() > 1)
            {
                throw new RatingException(rootName + " requires no more than 1 name element, "+(nodes==null?0:nodes.getLength())+" found.");
            }
            else if (nodes.getLength() == 1)
            {
                name = getChildNodeText(nodes.item(0));
            }
        }
        RatingPeriod ratingPeriod = null;
        String       ratingPeriodID = null;
        // The period container is optional; when present it must hold exactly one inline
        // ratingPeriod or exactly one ratingPeriodReference, never both.
        nodes             = getChildElementsByTagName(root, "ratingPeriodContainer");
        if (nodes != null)
        {
            if (nodes.getLength() > 1)
            {
                throw new RatingException(rootName + " requires no more than 1 ratingPeriodContainer element, "+(nodes==null?0:nodes.getLength())+" found.");
            }
            else if (nodes.getLength() == 1)
            {
                objNodes = getChildElementsByTagName(nodes.item(0), "ratingPeriod");
                refNodes = getChildElementsByTagName(nodes.item(0), "ratingPeriodReference");
                if (objNodes != null && objNodes.getLength() > 0)
                {
                    if (refNodes != null && refNodes.getLength() > 0)
                    {
                        throw new RatingException(rootName+"/ratingPeriodContainer may not have both both ratingPeriod and ratingPeriodReference elements.");
                    }
                    else if (objNodes.getLength() > 1)
                    {
                        throw new RatingException(rootName+"/ratingPeriodContainer requires no more than 1 ratingPeriod element, "+objNodes.getLength()+" found.");
                    }
                    ratingPeriod   = RatingPeriod.createFromDOMNode(objNodes.item(0));
                    ratingPeriodID = ((Element)objNodes.item(0)).getAttribute("ID");
                    // Only non-empty IDs are registered, so an inline period without an ID cannot
                    // be referenced later.
                    if (ratingPeriodID.length() > 0) ratingPeriodMap.put(ratingPeriodID, ratingPeriod);
                }
                else if (refNodes != null && refNodes.getLength() > 0)
                {
                    if (refNodes.getLength() > 1)
                    {
                        throw new RatingException(rootName+"/ratingPeriodContainer requires no more than 1 ratingPeriodReference element, "+refNodes.getLength()+" found.");
                    }
                    ratingPeriodID = ((Element)refNodes.item(0)).getAttribute("ID");
                    if (ratingPeriodID.length() == 0)
                    {
                        throw new RatingException(rootName+"/ratingPeriodContainer/ratingPeriodReference does not contain a valid ID attribute.");
                    }
                    // The ID must have been registered in this map earlier, either in this call or
                    // in an earlier call that shared the map.
                    ratingPeriod = (RatingPeriod)ratingPeriodMap.get(ratingPeriodID);
                    if (ratingPeriod == null)
                    {
                        throw new RatingException(rootName+"/ratingPeriodContainer/ratingPeriodReference ID of "+ratingPeriodID+" doesn't reference any known RatingPeriod object.");
                    }
                }
                else
                {
                    throw new RatingException(rootName+"/ratingPeriodContainer must have a ratingPeriod"+
                                              "element or a ratingPeriodReference element.");
                }
            }
        }
        RatingValues[] measured_2 = null;
        String        measured2ID = null;
        // Optional like the period container and checked with the same one-inline-or-one-reference
        // rules, but resolved through ratingValuesArrayMap.
        nodes = getChildElementsByTagName(root, "measured2ValuesArrayContainer");
        if (nodes != null)
        {
            if (nodes.getLength() > 1)
            {
                throw new RatingException(rootName + " requires no more than 1 measured2ValuesArrayContainer element, "+(nodes==null?0:nodes.getLength())+" found.");
            }
            else if (nodes.getLength() == 1)
            {
                objNodes = getChildElementsByTagName(nodes.item(0), "measured2ValuesArray");
                refNodes = getChildElementsByTagName(nodes.item(0), "measured2ValuesArrayReference");
                if (objNodes != null && objNodes.getLength() > 0)
                {
                    if (refNodes != null && refNodes.getLength() > 0)
                    {
                        throw new RatingException(rootName + "/measured2ValuesArrayContainer may not have both both measured2ValuesArray and measured2ValuesArrayReference elements.");
                    }
                    else if (objNodes.getLength() > 1)
                    {
                        throw new RatingException(rootName+"/measured2ValuesArrayContainer requires no more than 1 measured_2 element, "+objNodes.getLength()+" found.");
                    }
                    // ratingValuesMap is passed down so RatingValues elements inside the array can
                    // register or resolve their own IDs.
                    measured_2   =  RatingValues.createArrayFromDOMNode(objNodes.item(0), rootName+"/measured2ValuesArrayContainer/measured2ValuesArray", ratingValuesMap);
                    measured2ID  = ((Element)objNodes.item(0)).getAttribute("ID");
                    if (measured2ID.length()>0) ratingValuesArrayMap.put(measured2ID, measured_2);
                }
                else if (refNodes != null && refNodes.getLength() > 0)
                {
                    if (refNodes.getLength() > 1)
                    {
                        throw new RatingException(rootName+"/measured2ValuesArrayContainer requires no more than 1 measured2ValuesArrayReference element, "+refNodes.getLength()+" found.");
                    }
                    measured2ID = ((Element)refNodes.item(0)).getAttribute("ID");
                    if (measured2ID.length() == 0)
                    {
                        throw new RatingException(rootName+"/measured2ValuesArrayContainer/measured2ValuesArrayReference does not contain a valid ID attribute.");
                    }
                    // The map returns the array object stored earlier, so components parsed with
                    // shared maps end up holding the same array.
                    measured_2 = (RatingValues[])ratingValuesArrayMap.get(measured2ID);
                    if (measured_2 == null)
                    {
                        throw new RatingException(rootName+"/measured2ValuesArrayContainer/measured2ValuesArrayReference ID of "+measured2ID+" doesn't reference any known array RatingValues objects.");
                    }
                }
                else
                {
                    throw new RatingException(rootName+"/measured2ValuesArrayContainer must have a measured2ValuesArray"+
                                              "element or a measured2ValuesArrayReference element.");
                }
            }
        }
        RatingValues[][] measured_1 = null;
        String           measured1ID = null;
        // Unlike the containers above, this one is required: any count other than one, including
        // zero, reaches the final else and throws.
        nodes = getChildElementsByTagName(root, "measured1Values2DArrayContainer");
        if (nodes != null && nodes.getLength() == 1)
        {
            objNodes = getChildElementsByTagName(nodes.item(0), "measured1Values2DArray");
            refNodes = getChildElementsByTagName(nodes.item(0), "measured1Values2DArrayReference");
            if (objNodes != null && objNodes.getLength() > 0)
            {
                if (refNodes != null && refNodes.getLength() > 0)
                {
                    throw new RatingException(rootName+"/measured1Values2DArrayContainer may not have both both measured1Values2DArray and measured1Values2DArrayReference elements.");
                }
                else if (objNodes.getLength() > 1)
                {
                    throw new RatingException(rootName+"/measured1Values2DArrayContainer requires no more than 1 measured_1 element, "+objNodes.getLength()+" found.");
                }
                // Both value maps are passed so nested arrays and single values inside it can be
                // registered or referenced.
                measured_1   = RatingValues.create2DArrayFromDOMNode(objNodes.item(0), rootName+"/measured1Values2DArrayContainer/measured1Values2DArray", ratingValuesMap, ratingValuesArrayMap);
                measured1ID  = ((Element)objNodes.item(0)).getAttribute("ID");
                if (measured1ID.length()>0) ratingValues2DArrayMap.put(measured1ID, measured_1);
            }
            else if (refNodes != null && refNodes.getLength() > 0)
            {
                if (refNodes.getLength() > 1)
                {
                    throw new RatingException(rootName+"/measured1Values2DArrayContainer requires no more than 1 measured1Values2DArrayReference element, "+refNodes.getLength()+" found.");
                }
                measured1ID     = ((Element)refNodes.item(0)).getAttribute("ID");
                if (measured1ID.length() == 0)
                {
                    throw new RatingException(rootName+"/measured1Values2DArrayContainer/measured1Values2DArrayReference does not contain a valid ID attribute.");
                }
                measured_1 = (RatingValues[][])ratingValues2DArrayMap.get(measured1ID);
                if (measured_1 == null)
                {
                    throw new RatingException(rootName+"/measured1Values2DArrayContainer/measured1Values2DArrayReference ID of "+measured1ID+" doesn't reference any known array RatingValues objects.");
                }
            }
            else
            {
                throw new RatingException(rootName+"/measured1Values2DArrayContainer must have a measured1Values2DArray"+
                                          "element or a measured1Values2DArrayReference element.");
            }

            // Rated values have no container or reference form; exactly one ratedValues2DArray
            // element is required and its ID is not registered in any map.
            RatingValues[][] rated = null; 
            nodes = getChildElementsByTagName(root, "ratedValues2DArray");
            if (nodes != null && nodes.getLength() == 1)
            {
                rated = RatingValues.create2DArrayFromDOMNode(nodes.item(0), rootName+"/ratedValues2DArray", ratingValuesMap, ratingValuesArrayMap);
            }
            else
            {
                throw new RatingException(rootName + " requires exactly 1 ratedValues2DArray element, "+(nodes==null?0:nodes.getLength())+" found.");
            }
            try
            {
                // The private constructor stores the arrays, validates the structure and then
                // checks the parsed version.
                return new RatingComponent(objectVersion, name, ratingPeriod, measured_2, measured_1, rated);
            }
            catch (RatingException e)
            {
                // Strips the exception class name from the nested message so the text reads as the
                // root prefix followed by the inner message.
                throw new RatingException(rootName + " : Error creating ratingComponent : "+e.toString().replaceAll("hec.data.usgsRating.RatingException: ", ""));
            }
        }
        else
        {
            throw new RatingException(rootName + " requires exactly 1 measured1Values2DArrayContainer element, "+(nodes==null?0:nodes.getLength())+" found.");
        }
        
    }

    /**
     * Leaves every field at its default, so the object stays dirty and fails validate until set()
     * or the setters supply data.
     */
    public RatingComponent()
    {
    }

    /**
     * Delegates to set(), which validates, so a constructed instance has passed the structural
     * checks.
     */
    public RatingComponent(String label, RatingPeriod period, RatingValues[] measured_2,
                           RatingValues[][] measured_1, RatingValues[][] rated)
    throws RatingException
    {
        set(label, period, measured_2, measured_1, rated);
    }

    private RatingComponent(String version, String label, RatingPeriod period, RatingValues[] measured_2,
                           RatingValues[][] measured_1, RatingValues[][] rated)
    throws RatingException
    {
        // The structure is validated by the public constructor before VERSION is replaced, so a
        // structural error is reported before any version error.
        this(label, period, measured_2, measured_1, rated);
        VERSION = version;
        validateVersion();
    }

    /**
     * Copies through the getters, which return only outer-level array copies, so the new object
     * shares the RatingValues objects and the period with the source. VERSION is not copied; the
     * new object keeps CURRENT_VERSION. Calling other.getPeriod() also marks the source dirty.
     */
    public RatingComponent(RatingComponent other)
    throws RatingException
    {
        set(other.getLabel(), other.getPeriod(), other.getMeasured2(), other.getMeasured1(), other.getRated());
    }

    public RatingComponent(String XMLSpec)
    throws RatingException
    {
        // Parses into a temporary instance and copies its contents through the copy constructor.
        this(createFromXML(XMLSpec));
    }

    public RatingComponent(Element root)
    throws RatingException
    {
        // Uses fresh ID maps, so the element may only reference IDs defined inside itself.
        this(createFromDOMNode(root, null, null, null, null));
    }

    public RatingComponent(Element root, HashMap ratingPeriodMap, HashMap ratingValuesMap, HashMap ratingValuesArrayMap, HashMap ratingValues2DArrayMap)
    throws RatingException
    {
        // Shares the caller's maps, so references to objects parsed earlier resolve and objects
        // defined here become available to later calls.
        this(createFromDOMNode(root, ratingPeriodMap, ratingValuesMap, ratingValuesArrayMap, ratingValues2DArrayMap));
    }

    @Override
    public String getVersion()
    {
        return VERSION;
    }
    
    /**
     * Compares the level-0 toString output, which holds only the version, the label and the
     * periodic and compound flags, so those items decide equality.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == null)
            return false;
        else if (!(other instanceof RatingComponent))
            return false;
        else
            return toString().equals(other.toString());
    }

    /**
     * Goes through the copy constructor; if that throws, for example because the source no longer
     * validates, the error is printed and null is returned.
     */
    @Override
    public Object clone()
    {
        try
        {
            return new RatingComponent(this);
        }
        catch (Exception e)
        {
            System.err.println(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns any exception from validate into false; a true result also clears dirty as a side
     * effect of validate.
     */
    public boolean isValid()
    {
        try
        {
            validate();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * CRC32 over the bytes of the same level-0 toString text that equals compares, so equal
     * objects get equal hash codes; the 64-bit checksum value is narrowed to an int.
     */
    @Override
    public int hashCode()
    {
        CRC32 chksum = new CRC32();
        chksum.reset();
        chksum.update(toString().getBytes());
        return (int)chksum.getValue();
    }

    /**
     * Checks in order: a non-empty label; non-null measured_1 and rated; the period against
     * periodOffsetCount; both outer lengths against periodOffsetCount; then, for each offset, the
     * measured_2 entry, the series counts and the matching inner lengths. It throws at the first
     * failure and leaves dirty unchanged, so the next lookup validates again.
     */
    public void validate()
    throws RatingException
    {
        if (label == null || label.length() < 1)
            throw new RatingException("Label must not be null or zero-length.");
        
        if (measured_1 == null)
            throw new RatingException("Measured_1 values must not be null.");
        
        if (rated == null)
            throw new RatingException("Rated values must not be null.");
        
        if (period == null)
        {
            // setPeriod(null) sets the count to 1, so a non-periodic component must have exactly
            // one offset and one rated row.
            if (periodOffsetCount != 1)
                throw new RatingException("Period offset count ("+periodOffsetCount+") is incompatible with having no RatingPeriod object.");
            if (rated.length != 1)
                throw new RatingException("Rated values array ("+rated.length+" period offsets) is incompatible with having no RatingPeriod object.");
        }
        else
        {
            if (!period.isValid())
                throw new RatingException("RatingPeriod object is not valid.");
            // Compares the count cached by setPeriod with the period's current offset count.
            if (periodOffsetCount != period.getOffsetCount())
                throw new RatingException("Period offset count ("+periodOffsetCount+") does not agree with RatingPeriod object ("+period.getOffsetCount()+" period offsets).");
        }
        
        if (measured_1.length != periodOffsetCount)
            throw new RatingException("Measured_1 values array ("+measured_1.length+" period offsets) does not agree with RatingPeriod object ("+periodOffsetCount+" period offsets).");
        
        if (rated.length != periodOffsetCount)
            throw new RatingException("Rated values array ("+rated.length+" period offsets) does not agree with RatingPeriod object ("+periodOffsetCount+" period offsets).");

        for (int p = 0; p < periodOffsetCount; p++)
        {
            // With measured_2 present, each non-null entry needs at least two monotonic values and
            // a length equal to seriesCount[p], a null entry needs exactly one series, and
            // measured_1[p] must then hold that many series.
            if (measured_2 != null)
            {
                if (measured_2[p] == null)
                {
                    if (seriesCount[p] != 1)
                        throw new RatingException("Series count["+p+"] ("+seriesCount[p]+") is incompatible with having no measured_2[p] array.");
                }
                else
                {
                    if (measured_2[p].length() < 2 || !measured_2[p].isMonotonic())
                        throw new RatingException("Invalid measured_2[p] value array.");
                    if (seriesCount[p] != measured_2[p].length())
                        throw new RatingException("Series count["+p+"] ("+seriesCount[p]+") is does not agree with measured_2["+p+"] array ("+measured_2[p].length()+" elements).");
                }
                if (measured_1[p].length != seriesCount[p])
                    throw new RatingException("Measured_1 values array["+p+"] ("+measured_1[p].length+" series) is does not agree with measured_2["+p+"] array ("+seriesCount[p]+" elements).");
            }

            if (measured_1[p] == null)
                throw new RatingException("Measured_1["+p+"] values must not be null.");
        
            if (rated[p] == null)
                throw new RatingException("Rated["+p+"] values must not be null.");

            // rated[p] must hold one RatingValues per series; when measured_2 is null every
            // seriesCount entry is 1, so each offset needs exactly one rated series.
            if (rated[p].length != seriesCount[p])
                throw new RatingException("Rated values array["+p+"] ("+rated[p].length+" series) is does not agree with measured_2["+p+"] array ("+seriesCount[p]+" elements).");
                
            // The lengths must agree because getRatedValue finds a position in measured_1[p][s]
            // and reads rated[p][s] at that same position.
            for (int s = 0; s < seriesCount[p]; s++)
            {
                if (rated[p][s].length() != measured_1[p][s].length())
                    throw new RatingException("Rated values array["+p+"]["+s+"] ("+rated[p][s].length()+" elements) is does not agree with measured_1 values array["+p+"]["+s+"] ("+measured_1[p][s].length()+" elements).");
            }
        }
        dirty = false; 
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
        dirty = true;
    }

    /**
     * Periodic exactly when a RatingPeriod is held.
     */
    public boolean isPeriodic()
    {
        return period != null;
    }

    /**
     * Reports 0 for a non-periodic component, although the internal periodOffsetCount is 1 in that
     * case.
     */
    public int getPeriodOffsetCount()
    {
        return period == null ? 0 : period.getOffsetCount();
    }

    /**
     * Marks the object dirty because the caller receives the stored period object itself and may
     * change it, so the next lookup revalidates.
     */
    public RatingPeriod getPeriod()
    {
        dirty = true;
        return period;
    }

    /**
     * Only the offset count is cached here; seriesCount is not recomputed, so setMeasured2 must
     * follow when the offset count changes, as set() does.
     */
    public void setPeriod(RatingPeriod period)
    {
        this.period = period;
        periodOffsetCount = period == null ? 1 : period.getOffsetCount();
        dirty = true;
    }

    /**
     * Builds a new array with the [offset][series] shape of measured_1 holding each series' value
     * count; null when measured_1 is null.
     */
    public int[][] getMeasured1Count()
    {
        if (measured_1 == null) return null;
        
        int[][] count = new int[measured_1.length][];
        for (int i = 0; i < measured_1.length; i++)
        {
            count[i] = new int[measured_1[i].length];
            for (int j = 0; j < measured_1[i].length; j++)
            {
                count[i][j] = measured_1[i][j].length();
            }
        }
        return count;
    }

    /**
     * Array clone() copies only the outer level, so the inner arrays and RatingValues objects are
     * still shared, and edits made to them do not set dirty.
     */
    public RatingValues[][] getMeasured1()
    {
        if (measured_1 == null) return null;
        
        return measured_1.clone();
    }

    /**
     * Stores the caller's array without copying; the next lookup revalidates because dirty is set.
     */
    public void setMeasured1(RatingValues[][] measured_1)
    {
        this.measured_1 = measured_1;
        dirty = true;
    }

    /**
     * Compound when a measured_2 array exists or any period offset has more than one series; with
     * measured_2 null, setMeasured2 fills seriesCount with ones, so this returns false.
     */
    public boolean isCompound()
    {
        if (measured_2 != null) return true;
        
        for (int i = 0; i < periodOffsetCount; i++)
        {
            if (seriesCount[i] != 1) return true;
        }
        return false;
    }

    /**
     * One count per period offset, taken from each measured_2 entry's length; null when measured_2
     * is null.
     */
    public int[] getMeasured2Count()
    {
        if (measured_2 == null) return null;
        
        int[] count = new int[measured_2.length];
        for (int i = 0; i < measured_2.length; i++)
        {
            count[i] = measured_2[i].length();
        }
        return count;
    }

    /**
     * Outer-level copy only; the RatingValues entries remain shared with this object.
     */
    public RatingValues[] getMeasured2()
    {
        if (measured_2 == null) return null;
        
        return measured_2.clone();
    }

    /**
     * Each period offset has seriesCount equal to its measured_2 length, or 1 where there is no
     * measured_2; with no measured_2 at all every offset has one series.
     */
    public void setMeasured2(RatingValues[] measured_2)
    {
        this.measured_2 = measured_2;
        if (measured_2 == null)
        {
            // Math.max keeps at least one entry when periodOffsetCount is still 0, as it is on an
            // object from the no-argument constructor before setPeriod runs. Example: no period
            // and no measured_2 gives periodOffsetCount 1 and seriesCount {1}.
            seriesCount = new int[Math.max(periodOffsetCount, 1)];
            java.util.Arrays.fill(seriesCount, 1);
        }
        else
        {
            // Sized by measured_2 itself. Example: one offset whose measured_2 entry holds 3
            // values gives seriesCount {3}, so validate then needs measured_1[0] and rated[0] to
            // hold 3 series each.
            seriesCount = new int[measured_2.length];
            for (int i = 0; i < measured_2.length; i++)
            {
                seriesCount[i] = measured_2[i] == null ? 1 : measured_2[i].length();
            }
        }
        dirty = true;
    }

    /**
     * Same shape as getMeasured1Count, but counting the rated values.
     */
    public int[][] getRatedCount()
    {
        if (rated == null) return null;
        
        int[][] count = new int[rated.length][];
        for (int i = 0; i < rated.length; i++)
        {
            count[i] = new int[rated[i].length];
            for (int j = 0; j < rated[i].length; j++)
            {
                count[i][j] = rated[i][j].length();
            }
        }
        return count;
    }

    /**
     * Outer-level copy, as in getMeasured1.
     */
    public RatingValues[][] getRated()
    {
        if (rated == null) return null;
        
        return rated.clone();
    }

    public void setRated(RatingValues[][] rated)
    {
        this.rated = rated;
        dirty = true;
    }
    
    /**
     * Passes no interpolation info, so the full overload computes every info itself.
     */
    public double getRatedValue(double measured1Value, double measured2Value, GregorianCalendar time)
    throws RatingException
    {
        if (dirty) validate();
        return getRatedValue(measured1Value, measured2Value, time, null, null, null);
    }

    /**
     * Evaluates in three levels: choose one or two period offsets from the period interpolation
     * info, for each offset choose one or two measured_2 series, and for each series find
     * measured1Value in measured_1 and read rated at that position. Series results are blended by
     * measured2Fraction and offset results by periodFraction. A supplied info is reused only when
     * isCreatedFrom confirms it came from the array or period now in use; otherwise it is
     * recomputed.
     */
    public double getRatedValue(double measured1Value, double measured2Value, GregorianCalendar time,
                                RatingValuesInterpolationInfo measured1InterpInfo,
                                RatingValuesInterpolationInfo measured2InterpInfo,
                                RatingPeriodInterpolationInfo periodInterpInfo)
    throws RatingException
    {
        if (dirty) validate();
        int[]    periodIndex         = null;
        double   periodFraction      =.0;
        // A supplied period info is kept only if it came from this period; otherwise one is built
        // from time, or from the period alone when time is null.
        if (period != null)
        {
            if (periodInterpInfo == null || !periodInterpInfo.isCreatedFrom(period))
            {
                if (time == null)
                {
                    periodInterpInfo = period.getInterpolationInfo();
                }
                else
                {
                    periodInterpInfo = period.getInterpolationInfo(time);
                }
            }
            // Behavior 1 blends the previous and next offsets by the fraction; 3 takes the
            // previous offset, 4 the next, and 5 the nearer one, choosing next when the fraction
            // is 0.5 or more. Example: fraction 0.4 under behavior 5 selects the previous offset.
            switch (period.getInterpolateBehavior())
            {
                case 1:
                {
                    periodIndex       = new int[2];
                    periodIndex[0]    = periodInterpInfo.getPreviousOffsetIndex();
                    periodIndex[1]    = periodInterpInfo.getNextOffsetIndex();
                    periodFraction    = periodInterpInfo.getInterpolationFraction();
                    break;
                }
                case 3:
                {
                    periodIndex = new int[1];
                    periodIndex[0] = periodInterpInfo.getPreviousOffsetIndex();
                    break;
                }
                case 4:
                {
                    periodIndex = new int[1];
                    periodIndex[0] = periodInterpInfo.getNextOffsetIndex();
                    break;
                }
                case 5:
                {
                    periodIndex = new int[1];
                    if (periodInterpInfo.getInterpolationFraction() < 0.5)
                    {
                        periodIndex[0] = periodInterpInfo.getPreviousOffsetIndex();
                    }
                    else
                    {
                        periodIndex[0] = periodInterpInfo.getNextOffsetIndex();
                    }
                    break;
                }
            }
        }
        else
        {
            // A non-periodic component has a single offset at index 0.
            periodIndex = new int[1];
            periodIndex[0] = 0;
        }
        double[] periodResults   = new double[periodIndex.length];
        // Two slots, the most series one offset ever blends; measured2IndexCount says how many are
        // filled.
        double[] measured2Results = new double[2];
        int[]    measured2Index    = new int[2];
        int      measured2IndexCount = 0;
        // measured2Fraction is taken from the measured_2 interpolation info (the log fraction when
        // there is one), for two-point interpolation and for behavior 5.
        double   measured2Fraction     = 0.0;
        // periodIndex[p] indexes measured_2, measured_1 and rated alike.
        for (int p = 0; p < periodIndex.length; p++)
        {
            // No measured_2 array, or none for this offset, means a single series at index 0.
            if (measured_2 == null || measured_2[periodIndex[p]] == null)
            {
                measured2IndexCount = 1;
                measured2Index[0] = 0;
            }
            else
            {
                // The info may have been built for another offset's array on an earlier pass, so
                // isCreatedFrom is checked before reuse.
                if (measured2InterpInfo == null || !measured2InterpInfo.isCreatedFrom(measured_2[periodIndex[p]]))
                {
                    measured2InterpInfo = measured_2[periodIndex[p]].getInterpolationInfo(measured2Value);
                }
                measured2Fraction = measured2InterpInfo.getLogInterpolationFraction();
                if (measured2Fraction == -Float.MAX_VALUE) measured2Fraction = measured2InterpInfo.getInterpolationFraction();
                // Out of range: behavior 12 still uses both neighbouring series with the computed
                // fraction, 13 uses only the previous series on underflow and only the next on
                // overflow, and any other behavior throws.
                if (measured2InterpInfo.isUnderflow())
                {
                    switch (measured_2[periodIndex[p]].getUnderflowBehavior())
                    {
                        case 12:
                        {
                            measured2IndexCount = 2;
                            measured2Index[0] = measured2InterpInfo.getPrevIndex();
                            measured2Index[1] = measured2InterpInfo.getNextIndex();
                            break;
                        }
                        case 13:
                        {
                            measured2IndexCount = 1;
                            measured2Index[0] = measured2InterpInfo.getPrevIndex();
                            break;
                        }
                        default:
                        {
                            throw new RatingException("Underflow not suppported on measured_2 array when underflowBehavior is set to "+getBehaviorString(measured_2[periodIndex[p]].getUnderflowBehavior()));
                        }
                    }
                }
                else if (measured2InterpInfo.isOverflow())
                {
                    switch (measured_2[periodIndex[p]].getOverflowBehavior())
                    {
                        case 12:
                        {
                            measured2IndexCount = 2;
                            measured2Index[0]   = measured2InterpInfo.getPrevIndex();
                            measured2Index[1]   = measured2InterpInfo.getNextIndex();
                            break;
                        }
                        case 13:
                        {
                            measured2IndexCount = 1;
                            measured2Index[0] = measured2InterpInfo.getNextIndex();
                            break;
                        }
                        default:
                        {
                            throw new RatingException("Overflow not suppported on measured_2 array when overflowBehavior is set to "+getBehaviorString(measured_2[periodIndex[p]].getOverflowBehavior()));
                        }
                    }
                }
                else
                {
                    // In range: behaviors 1 and 2 blend both neighbouring series, 3 takes the
                    // previous, 4 the next, and 5 the nearer by measured2Fraction, taking next at
                    // 0.5 or more.
                    switch (measured_2[periodIndex[p]].getInterpolateBehavior())
                    {
                        case 1:
                        case 2:
                        {
                            measured2IndexCount = 2;
                            measured2Index[0]   = measured2InterpInfo.getPrevIndex();
                            measured2Index[1]   = measured2InterpInfo.getNextIndex();
                            break;
                        }
                        case 3:
                        {
                            measured2IndexCount = 1;
                            measured2Index[0]   = measured2InterpInfo.getPrevIndex();
                            break;
                        }
                        case 4:
                        {
                            measured2IndexCount = 1;
                            measured2Index[0]   = measured2InterpInfo.getNextIndex();
                            break;
                        }
                        case 5:
                        {
                            measured2IndexCount = 1;
                            if (measured2Fraction < 0.5)
                            {
                                measured2Index[0] = measured2InterpInfo.getPrevIndex();
                            }
                            else
                            {
                                measured2Index[0] = measured2InterpInfo.getNextIndex();
                            }
                            break;
                        }
                    }
                }
            }
            // For each chosen series, measured1Value is located in that series' measured_1 values
            // and rated is read at the same position through the same info.
            for (int m = 0; m < measured2IndexCount; m++)
            {
                if (measured1InterpInfo == null || !measured1InterpInfo.isCreatedFrom(measured_1[periodIndex[p]][measured2Index[m]]))
                {
                    measured1InterpInfo = measured_1[periodIndex[p]][measured2Index[m]].getInterpolationInfo(measured1Value);
                }
                measured2Results[m] = rated[periodIndex[p]][measured2Index[m]].getValue(measured1InterpInfo);
            }
            // A single series needs no blending.
            if (measured2IndexCount == 1)
            {
                periodResults[p] = measured2Results[0];
            }
            else
            {
                // logarithmic interpolation between the two series results
                if (measured_2[periodIndex[p]].getInterpolateBehavior() == 2)
                {
                    // Example: results 10 and 100 with fraction 0.5 give exp(ln 10 + 0.5 × (ln 100
                    // − ln 10)) ≈ 31.62, where the linear blend would give 55.
                    double lnResult0 = Double.NEGATIVE_INFINITY;
                    if (measured2Results[0] != 0.) lnResult0 = Math.log(measured2Results[0]);
                    double lnResult1 = Double.NEGATIVE_INFINITY;
                    if (measured2Results[1] != 0.) lnResult1 = Math.log(measured2Results[1]);
                    periodResults[p] = Math.exp(lnResult0 + measured2Fraction * (lnResult1 - lnResult0));
                }
                else
                {
                    // Linear blend; example: 10 and 100 at fraction 0.25 give 32.5.
                    periodResults[p] = measured2Results[0] + measured2Fraction * (measured2Results[1] - measured2Results[0]);
                }
            }
        }
        
        // Two offsets occur only under period behavior 1, and their results are blended linearly;
        // example: 2.0 and 4.0 at periodFraction 0.25 give 2.5.
        if (periodResults.length == 1)
        {
            return periodResults[0];
        }
        else
        {
            return periodResults[0] + periodFraction * (periodResults[1] - periodResults[0]);
        }
    }


    /**
     * Evaluates each element on its own and does not throw for a single failure: a failed element
     * gets -Float.MAX_VALUE and its exception in a parallel array. Index 0 of the result holds the
     * rated values, index 1 the exception array, or null there when every element succeeded.
     */
    public Object[] getRatedValues(double[] measured1Values, double measured2Value, long[] times)
    throws RatingException
    {
        if (dirty) validate();
        RatingValuesInterpolationInfo measured2InterpInfo = null;
        // A periodic component needs one time per measured value.
        if (isPeriodic())
        {
            if (times == null)
                throw new RatingException("Times must not be null on a periodic component.");
            if (times.length != measured1Values.length)
                throw new RatingException("Length of measured1Values and times arrays must be the same, or times array must be of length 1.");
        }
        else if (measured_2 != null && measured_2[0] != null)
        {
            measured2InterpInfo = measured_2[0].getInterpolationInfo(measured2Value);
        }
        double[]          ratedValues = new double[measured1Values.length];
        RatingException[] exceptions  = new RatingException[measured1Values.length];
        int               exceptionCount = 0;
        for (int i = 0; i < measured1Values.length; i++)
        {
            try
            {
                // The element's time is stored in the period and time is passed as null, so
                // getRatedValue builds its period info with the time-less call.
                if (isPeriodic()) period.setIndexTime(times[i]);
                ratedValues[i] = getRatedValue(measured1Values[i], measured2Value, null, null, measured2InterpInfo, null);
                exceptions[i]  = null;
            }
            catch (RatingException e)
            {
                ratedValues[i] = -Float.MAX_VALUE;
                exceptions[i]  = e;
                exceptionCount++;
            }
        }
        Object[] results = new Object[2];
        results[0] = ratedValues;
        results[1] = exceptionCount > 0 ? exceptions : null;
        return results;
    }

    /**
     * Inverse lookup: finds ratedValue's position within rated[0][0] and reads measured_1[0][0] at
     * that position, which needs a single offset and a single series, hence the two checks.
     */
    public double getMeasured1Value(double ratedValue)
    throws RatingException
    {
        if (dirty) validate();
        if (isPeriodic()) throw new RatingException("getMeaured1Value() is not valid on a periodic component.");
        if (isCompound()) throw new RatingException("getMeaured1Value() is not valid on a compound component.");
        return measured_1[0][0].getValue(rated[0][0].getInterpolationInfo(ratedValue));
    }
    
    /**
     * Batch form of getMeasured1Value, with the same result layout as getRatedValues: values at
     * index 0, exceptions or null at index 1, and -Float.MAX_VALUE for failed elements.
     */
    public Object[] getMeasured1Values(double[] ratedValues)
    throws RatingException
    {
        if (dirty) validate();
        if (isPeriodic()) throw new RatingException("getMeaured1Value() is not valid on a periodic component.");
        if (isCompound()) throw new RatingException("getMeaured1Value() is not valid on a compound component.");
        double[]          values     = new double[ratedValues.length];
        RatingException[] exceptions = new RatingException[ratedValues.length];
        int               exceptionCount = 0;
        for (int i = 0; i < ratedValues.length; i++)
        {
            try
            {
                values[i]     = measured_1[0][0].getValue(rated[0][0].getInterpolationInfo(ratedValues[i]));
                exceptions[i] = null;
            }
            catch (RatingException e)
            {
                values[i]     = -Float.MAX_VALUE;
                exceptions[i] = e;
                exceptionCount++;
            }
        }
        Object[] results = new Object[2];
        results[0] = values;
        results[1] = exceptionCount > 0 ? exceptions : null;
        return results;
    }
    
    /**
     * Stores label, measured_1 and rated directly, then derives the counts; setPeriod must run
     * before setMeasured2 because the series counts for a null measured_2 are sized by
     * periodOffsetCount. It ends with validate, so an inconsistent set throws, but only after the
     * fields have been replaced.
     */
    public void set(String label, RatingPeriod period, RatingValues[] measured_2,
                    RatingValues[][] measured_1, RatingValues[][] rated)
    throws RatingException
    {
        this.label = label;
        this.measured_1 = measured_1;
        this.rated      = rated;
        setPeriod(period);
        setMeasured2(measured_2);
        validate();
    }

    @Override
    public String toString()
    {
        return toString(0);
    }
    
    @Override
    public String toString(int level)
    {
        // Uses a tab indent, indent level 0 and no base objects.
        return toString(level, "\t", 0, null, null, null);
    }
    
    /**
     * At verbosity 1 or less gives one header line with version, label and the periodic and
     * compound flags; above 1 gives a multi-line dump of version, label, period, measured_1,
     * measured_2 and rated. Base objects let a component that shares them print a short base
     * marker instead of the data.
     */
    public String toString(int verbosityLevel, String indent, int indentLevel,
                           RatingValues2DArrayString baseMeasured1Str,
                           RatingValuesArrayString   baseMeasured2Str,
                           RatingPeriod              basePeriod)
    {
        String base = "";
        // Indent prefix repeated indentLevel times; example: a tab indent at level 2 gives two
        // tabs.
        for (int i = 0; i < indentLevel; i++) base += indent;
        String str = base + "RatingComponent";

        if (verbosityLevel > 1)
        {
            str += "\n" + base + indent + "Version = "+VERSION+"\n";
            str += base + indent + "Label = " + label  + "\n";
        }
        else
        {
            // A null label prints as an empty quoted string.
            if (label == null)
                str += "[version = \""+VERSION+"\", label = \"\"";
            else
                str += "[version = \""+VERSION+"\", label = \""+label+"\"";
            str += (isPeriodic() ? ", periodic" : ", non-periodic");
            str += (isCompound() ? ", compound]\n" : ", non-compound]\n");
        }

        if (verbosityLevel > 1)
        {
            if (period == null)
                str += base + indent + "Period = null\n";
            else if (period.equals(basePeriod))
                str += base + indent + "Period = base period\n";
            else
            {
                // Multi-line period text is re-indented line by line so it nests under this
                // component.
                String[] lines = period.toString().split("\n");
                str += base + indent + "Period = " + lines[0] + "\n";
                for (int i = 1; i < lines.length; i++)
                {
                    str += base + indent + lines[i] + "\n";
                }
            }
            RatingValues2DArrayString measured1String = new RatingValues2DArrayString(measured_1, "Measured_1", indent, indentLevel);
            if (baseMeasured1Str != null && measured1String.equals(baseMeasured1Str))
                str += base + indent + "Measured_1 = base measured_1\n";
            else
            {
                String[] lines = measured1String.getString().split("\n");
                for (int i = 0; i < lines.length; i++)
                {
                    str += indent + lines[i] + "\n";
                }
            }
            if (measured_2 != null)
            {
                RatingValuesArrayString measured2String = new RatingValuesArrayString(measured_2, "Measured_2", indent, indentLevel);
                if (baseMeasured2Str != null && measured2String.equals(baseMeasured2Str))
                    str += base + indent + "Measured_2 = base measured_2\n";
                else
                {
                    String[] lines = measured2String.getString().split("\n");
                    for (int i = 0; i < lines.length; i++)
                    {
                        str += indent + lines[i] + "\n";
                    }
                }
            }
            // Rated is always printed in full, one level deeper, with no base comparison.
            str += new RatingValues2DArrayString(rated, "Rated", indent, indentLevel+1).getString();
        }
        return str;
    }

    @Override
    public String toXMLString()
    throws RatingException
    {
        // Level 0, a tab indent and 4 places; places is handed to each RatingValues writer.
        return toXMLString(0, "\t", 4);
    }

    @Override
    public String toXMLString(int places)
    throws RatingException
    {
        return toXMLString(0, "\t", places);
    }

    @Override
    public String toXMLString(int level, String indent, int places)
    throws RatingException
    {
        // With no base objects, every part is written inline apart from repeats inside the arrays.
        return toXMLString(level, indent, null, null, null, places);
    }
    
    /**
     * Writes the element layout that createFromDOMNode reads. A period equal to basePeriod, and
     * measured_2 or measured_1 arrays equal to the base strings, are written as reference elements
     * carrying the base's hex ID instead of inline data, and repeated entries inside the arrays
     * become references to their first occurrence.
     */
    public String toXMLString(int                       level,
                              String                    indent,
                              RatingValues2DArrayString baseMeasured1String,
                              RatingValuesArrayString   baseMeasured2String,
                              RatingPeriod              basePeriod,
                              int                       places)
    throws RatingException
    {
        String xml  = "";
        String base = "";
        int    i; 
        for (i = 0; i < level; i++) base += indent;
        // Only the top level carries the XML declaration and the schema attributes; nested calls
        // open the element at their indent.
        if (level == 0)
        {
            xml += "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n";
            xml += "<ratingComponent xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation = \"http://www.hec.usace.army.mil/xmlSchema/cwms/Rating_Objects/Rating_Objects.xsd\"";
        }
        else
        {
            xml += base + "<ratingComponent";
        }
        xml += " version = \""+VERSION+"\">\n";
        
        if (label != null)
        {
            // Replacing & first keeps the entities added for < and > from being escaped a second
            // time.
            xml += base + indent +"<name>"+label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")+"</name>\n";
        }
        
        if (period != null)
        {
            xml += base + indent +"<ratingPeriodContainer>\n";
            if (period.equals(basePeriod))
            {
                xml += base + indent + indent + "<ratingPeriodReference ID = \""+basePeriod.hexID()+"\"/>\n";
            }
            else
            {
                xml += period.toXMLString(level+2, indent);
            }
            xml += base + indent +"</ratingPeriodContainer>\n";
        }

        if (measured_2 != null)
        {
            // Built with no title, a tab indent and level 0, and used here for the base comparison
            // and its hex ID.
            RatingValuesArrayString measured2String = new RatingValuesArrayString(measured_2, null, "\t", 0);
            xml += base + indent + "<measured2ValuesArrayContainer>\n";
            if (measured2String.equals(baseMeasured2String))
            {
                xml += base + indent + indent + "<measured2ValuesArrayReference ID = \""+baseMeasured2String.getHexID()+"\"/>\n";
            }
            else
            {
                xml += base + indent + indent + "<measured2ValuesArray ID = \""+measured2String.getHexID()+"\">\n";
                for (i = 0; i < measured_2.length; i++)
                {
                    xml += base + indent + indent + indent + "<ratingValuesContainer>\n";
                    int ii;
                    // A measured_2 entry equal to an earlier one is written as a reference to the
                    // first occurrence's ID; a null entry leaves its container empty.
                    for (ii = 0; ii < i; ii++)
                    {
                        if (measured_2[i] != null && measured_2[i].equals(measured_2[ii])) break;
                    }
                    // ii stops below i only when an earlier equal entry was found; otherwise the
                    // loop leaves it at i.
                    if (ii < i)
                    {
                        xml += base + indent + indent + indent + indent + "<ratingValuesReference ID = \""+measured_2[ii].hexID()+"\"/>\n";
                    }
                    else if (measured_2[i] != null)
                    {
                        xml += measured_2[i].toXMLString(level+3, indent, places);
                    }
                    xml += base + indent + indent + indent + "</ratingValuesContainer>\n";
                }
                xml += base + indent + indent + "</measured2ValuesArray>\n";
            }
            xml += base + indent + "</measured2ValuesArrayContainer>\n";
        }
        
        xml += base + indent + "<measured1Values2DArrayContainer>\n";
        // Built the same way as the measured_2 string and used for the base comparison and the hex
        // ID.
        RatingValues2DArrayString measured1String = new RatingValues2DArrayString(measured_1, null, "\t", 0);
        if (measured1String.equals(baseMeasured1String))
        {
            xml += base + indent + indent + "<measured1Values2DArrayReference ID = \""+baseMeasured1String.getHexID()+"\"/>\n";
        }
        else
        {
            xml += base + indent + indent + "<measured1Values2DArray ID = \""+measured1String.getHexID()+"\">\n";
            RatingValuesArrayString[] arrayStrings = new RatingValuesArrayString[measured_1.length];
            for (i = 0; i < measured_1.length; i++)
            {
                xml += base + indent + indent + indent + "<ratingValuesArrayContainer>\n";
                arrayStrings[i] = new RatingValuesArrayString(measured_1[i], null, "\t", 0);
                int ii;
                // ii is set to -1 to mark that a reference was written; when no earlier array
                // matches, the loop ends with ii equal to i, which is not below zero.
                for (ii = 0; ii < i; ii++)
                {
                    if (arrayStrings[i].equals(arrayStrings[ii]))
                    {
                        xml += base + indent + indent + indent + indent + "<ratingValuesArrayReference ID = \""+arrayStrings[ii].getHexID()+"\"/>\n";
                        ii = -1;
                        break;
                    }
                }
                if (ii > -1)
                {
                    xml += base + indent + indent + indent + indent + "<ratingValuesArray ID = \""+arrayStrings[i].getHexID()+"\">\n";
                    int j, jj, jmax;
                    for (j = 0; j < measured_1[i].length; j++)
                    {
                        xml += base + indent + indent + indent + indent + indent + "<ratingValuesContainer>\n";
                        jmax = 0;
                        jj = 0;
                        // Searches, in order, every entry of the earlier arrays and the entries
                        // before j in the current array, stopping at the first equal one; jj <
                        // jmax afterwards means ii and jj point at that match. Example: i = 1, j =
                        // 0 scans all of measured_1[0], then nothing in measured_1[1].
                        for (ii = 0; ii <= i; ii++)
                        {
                            jmax = ii == i ? j : measured_1[ii].length;
                            for (jj = 0; jj < jmax; jj++)
                            {
                                if (measured_1[i][j].equals(measured_1[ii][jj]))
                                    break;
                            }
                            if (jj < jmax) 
                            {
                                break;
                            }
                        }
                        if (jj < jmax)
                        {
                            xml += base + indent + indent + indent + indent + indent + indent + "<ratingValuesReference ID = \""+measured_1[ii][jj].hexID()+"\"/>\n";
                        }
                        else
                        {
                            // Values sit six levels below this component: container, 2D array,
                            // array container, array, then value container.
                            xml += measured_1[i][j].toXMLString(level+6, indent, places);
                        }
                        xml += base + indent + indent + indent + indent + indent + "</ratingValuesContainer>\n";
                    }
                    xml += base + indent + indent + indent + indent + "</ratingValuesArray>\n";
                }
                xml += base + indent + indent + indent + "</ratingValuesArrayContainer>\n";
            }
            xml += base + indent + indent + "</measured1Values2DArray>\n";
        }
        xml += base + indent + "</measured1Values2DArrayContainer>\n";
        
        xml += base + indent + "<ratedValues2DArray>\n";
        // Rated rows are deduplicated in the same way as measured_1, but nest one level shallower
        // because no 2D array element wraps them.
        RatingValuesArrayString[] arrayStrings = new RatingValuesArrayString[rated.length];
        for (i = 0; i < rated.length; i++)
        {
            xml += base + indent + indent + "<ratingValuesArrayContainer>\n";
            arrayStrings[i] = new RatingValuesArrayString(rated[i], null, "\t", 0);
            int ii;
            for (ii = 0; ii < i; ii++)
            {
                if (arrayStrings[i].equals(arrayStrings[ii]))
                {
                    xml += base + indent + indent + indent + "<ratingValuesArrayReference ID = \""+arrayStrings[ii].getHexID()+"\"/>\n";
                    ii = -1;
                    break;
                }
            }
            if (ii > -1)
            {
                xml += base + indent + indent + indent + "<ratingValuesArray ID = \""+arrayStrings[i].getHexID()+"\">\n";
                int j, jj, jmax;
                for (j = 0; j < rated[i].length; j++)
                {
                    xml += base + indent + indent + indent + indent + "<ratingValuesContainer>\n";
                    jmax = 0;
                    jj = 0;
                    // Same first-occurrence search as for measured_1, over the earlier rated
                    // arrays and the earlier entries of this one.
                    for (ii = 0; ii <= i; ii++)
                    {
                        jmax = ii == i ? j : rated[ii].length;
                        for (jj = 0; jj < jmax; jj++)
                        {
                            if (rated[i][j].equals(rated[ii][jj]))
                                break;
                        }
                        if (jj < jmax)
                        {
                            break;
                        }
                    }
                    if (jj < jmax) 
                    {
                        xml += base + indent + indent + indent + indent + indent + "<ratingValuesReference ID = \""+rated[ii][jj].hexID()+"\"/>\n";
                    }
                    else
                    {
                        // level+5 matches the depth of the value containers opened above.
                        xml += rated[i][j].toXMLString(level+5, indent, places);
                    }
                    xml += base + indent + indent + indent + indent + "</ratingValuesContainer>\n";
                }
                xml += base + indent + indent + indent + "</ratingValuesArray>\n";
            }
            xml += base + indent + indent + "</ratingValuesArrayContainer>\n";
        }
        xml += base + indent + "</ratedValues2DArray>\n";
        
        xml += base + "</ratingComponent>\n";

        return xml;
    }

    @Override
    public void validateVersion()
    throws RatingException
    {
        // String.compareTo compares character by character, not numerically. Example: "0.9.10"
        // sorts below "0.9.9" because '1' < '9', and above "0.9.0", so it falls in the accepted
        // range below.
        int versionComparison = VERSION.compareTo(CURRENT_VERSION);
        if (versionComparison  > 0) throw new RatingException(getClass().getName()+" code version "+CURRENT_VERSION+" cannot use unknown object version "+VERSION +".");
        if (versionComparison != 0)
        {
            boolean compatible = false;
            // Versions from 0.9.0 to 0.9.9 are accepted with a warning on standard output; any
            // other version below CURRENT_VERSION is rejected.
            if (VERSION.compareTo("0.9.0") >= 0 && VERSION.compareTo("0.9.9") <= 0)
            {
                compatible = true;
            }
            if (!compatible)
            {
                throw new RatingException(getClass().getName()+" code version "+CURRENT_VERSION+" cannot use obsolete or unknown object version "+VERSION +".");
            }
            else
            {
                System.out.println("WARNING : "+getClass().getName()+" code version "+CURRENT_VERSION+" is using older object version "+VERSION +".");
            }
        }
        
    }
    
}
