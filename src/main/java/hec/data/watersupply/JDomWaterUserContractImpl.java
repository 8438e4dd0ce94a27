/*
 * Holds one water user contract as a JDOM-backed data object, reading itself from an XML element
 * and writing back under the same child names. The contract name and water user sit in a nested
 * JDomWaterUserContractRef, whose name is copied onto this object by the constructors and the ref
 * and contract-name setters. Five numeric values start at negative infinity, and the ParamDouble
 * overloads move them in and out of unit system 2. Up to three optional pumps, keyed by PumpType,
 * are built against the water user's parent location. Equality and hashing use only the water user
 * and the contract name.
 */
package hec.data.watersupply;

import hec.data.AbstractJDomDataObject;
import hec.data.JDomDataObjectFactory;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.location.Location;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.data.lookup.JDomLookupTypeImpl;
import hec.lang.annotation.EntityBean;
import hec.lang.annotation.EntityBeanMap;
import hec.lang.annotation.EntityBeanType;
import hec.util.XMLUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

@EntityBeanType(beanType = "usace.rowcps.db.oracle.WaterUserContractObjTUser")
public class JDomWaterUserContractImpl extends AbstractJDomDataObject implements IWaterUserContract
{
	/**
	 * Supplies the contract name and water user; the getters and hashCode/equals read through it.
	 */
	private JDomWaterUserContractRef _contractRef = null;
	/**
	 * Negative infinity marks a value never supplied; the no-argument constructor leaves all five
	 * numeric fields at it.
	 */
	private double _contractedStorage = Double.NEGATIVE_INFINITY;
	private double _futureUseAllocation = Double.NEGATIVE_INFINITY;
	private double _futureUsePercentActivated = Double.NEGATIVE_INFINITY;
	private double _initialUseAllocation = Double.NEGATIVE_INFINITY;
	private double _totalAllocPercentActivated = Double.NEGATIVE_INFINITY;
	private Date _effectiveDate;
	private Date _expirationDate;
	private JDomLookupTypeImpl _contractType;	
	private JDomWaterSupplyPump _pumpOutBelow;
	private JDomWaterSupplyPump _pumpOut;
	private JDomWaterSupplyPump _pumpIn;

	/**
	 * Creates an empty ref so that getWaterUser, which dereferences _contractRef without a check,
	 * has an object to call.
	 */
	public JDomWaterUserContractImpl()
	{
		_contractRef = new JDomWaterUserContractRef();
		this.setName(_contractRef.getName());
	}
	/**
	 * The ref reads contract_name and contract_water_user from the same element p, so both this
	 * object and its ref consume one element; when p is null only the ref is created and every
	 * other field keeps its default.
	 */
	public JDomWaterUserContractImpl(Element p)
	{	
		_contractRef = new JDomWaterUserContractRef(p);
		this.setName(_contractRef.getName());
		if(p != null)
		{
			// One ParamDouble is reused as scratch for all five reads; the parameter id passed
			// with each call selects storage or percent.
			ParamDouble xv = new ParamDouble();
			_contractedStorage = getXmlValue(xv, p, "contracted_storage", Parameter.PARAMID_STOR);
			_futureUseAllocation = getXmlValue(xv, p, "future_use_allocation", Parameter.PARAMID_STOR);
			_futureUsePercentActivated = getXmlValue(xv, p, "future_use_percent_activated", Parameter.PARAMID_PERCENT);
			_initialUseAllocation = getXmlValue(xv, p, "initial_use_allocation", Parameter.PARAMID_STOR);
			_totalAllocPercentActivated = getXmlValue(xv, p, "total_alloc_percent_activated", Parameter.PARAMID_PERCENT);
			
			// The parent location must be known before the pumps are built because each pump is
			// constructed with it; with no water user the pumps get a null parent.
			LocationTemplate parentLocation = null;
			JDomWaterUserImpl wuser = _contractRef.getWaterUser();
			if(wuser != null)
			{
				parentLocation = wuser.getParentLocationRef();
			}
			// A pump is created only when its location element parses to a non-null Location;
			// otherwise the field stays null and getPumpList and buildElement leave it out.
			Location pumpOutBelowLocation = Location.parseElement(p.getChild("pump_out_below_location"));
			Location pumpOutLocation = Location.parseElement(p.getChild("pump_out_location"));
			Location pumpInLocation = Location.parseElement(p.getChild("pump_in_location"));
			if(pumpOutBelowLocation != null)
				_pumpOutBelow = new JDomWaterSupplyPump(parentLocation, pumpOutBelowLocation, PumpType.PumpOutBelow);
			if(pumpOutLocation != null)
				_pumpOut = new JDomWaterSupplyPump(parentLocation, pumpOutLocation, PumpType.PumpOut);
			if(pumpInLocation != null)
				_pumpIn = new JDomWaterSupplyPump(parentLocation, pumpInLocation, PumpType.PumpIn);

			// Uses the same "ddMMMyyyy" pattern that buildElement writes, so a date survives a
			// write-then-read cycle at day precision.
			_effectiveDate = getXmlDate(p, "ws_contract_effective_date", "ddMMMyyyy");
			_expirationDate = getXmlDate(p, "ws_contract_expiration_date", "ddMMMyyyy");
			
			// Built whenever p is non-null, whether or not a ws_contract_type child is present.
			_contractType = new JDomLookupTypeImpl(p.getChild("ws_contract_type"));
		}
	}

	/**
	 * Copies any implementation by serializing it with toXmlString and feeding the parsed root to
	 * the element constructor, so p must produce the child names that constructor reads.
	 */
	public JDomWaterUserContractImpl(IWaterUserContract p)
	{
		this(JDomDataObjectFactory.getRootElement(p.toXmlString()));
	}

	/**
	 * Writes into p the same child names the element constructor reads; the ref goes first,
	 * putting contract_name and contract_water_user directly in p beside the contract fields.
	 */
	@Override
	public void buildElement(Element p){
		if(p!=null){
			if(_contractRef != null)
				_contractRef.buildElement(p);
			
			ParamDouble pd = new ParamDouble();
			setXmlValue(pd, p, "contracted_storage",getContractedStorage(),Parameter.PARAMID_STOR);
			setXmlValue(pd, p, "future_use_allocation",getFutureUseAllocation(),Parameter.PARAMID_STOR);
			setXmlValue(pd, p, "future_use_percent_activated",getFutureUsePercentActivated(),Parameter.PARAMID_PERCENT);
			setXmlValue(pd, p, "initial_use_allocation",getInitialUseAllocation(),Parameter.PARAMID_STOR);
			setXmlValue(pd, p, "total_alloc_percent_activated",getTotalAllocPercentActivated(),Parameter.PARAMID_PERCENT);
			
			// A location element is written only when its pump exists and has a non-null location.
			if(getPumpOutBelowLocation()!=null){
				Element outBelowLocElem = XMLUtilities.getOrCreateChild(p, "pump_out_below_location");
				getPumpOutBelowLocation().buildElement(outBelowLocElem);
			}
			if(getPumpOutLocation()!=null){
				Element outLocElem = XMLUtilities.getOrCreateChild(p, "pump_out_location");
				getPumpOutLocation().buildElement(outLocElem);
			}
			if(getPumpInLocation()!=null){
				Element inLocElem = XMLUtilities.getOrCreateChild(p, "pump_in_location");
				getPumpInLocation().buildElement(inLocElem);
			}
			
			setXmlDate(p,"ws_contract_effective_date","ddMMMyyyy", getEffectiveDate());
			setXmlDate(p,"ws_contract_expiration_date","ddMMMyyyy", getExpirationDate());
			// The contract type child is left unwritten when no type has been set.
			if(_contractType != null)
			{
				_contractType.buildElement(XMLUtilities.getOrCreateChild(p, "ws_contract_type"));
			}

		}
	}

	@EntityBeanMap(attributeName="ContractedStorage")
	@Override
	public double getContractedStorage()
	{
		return _contractedStorage;
	}

	@Override
	public void setContractedStorage(double value)
	{
		_contractedStorage = value;
	}

	@EntityBeanMap(attributeName="FutureUseAllocation")
	@Override
	public double getFutureUseAllocation()
	{
		return _futureUseAllocation;
	}

	@Override
	public void setFutureUseAllocation(double value)
	{
		_futureUseAllocation = value;
	}

	@EntityBeanMap(attributeName="FutureUsePercentActivated")
	@Override
	public double getFutureUsePercentActivated()
	{
		return _futureUsePercentActivated;
	}

	@Override
	public void setFutureUsePercentActivated(double value)
	{
		_futureUsePercentActivated = value;
	}

	@EntityBeanMap(attributeName="InitialUseAllocation")
	@Override
	public double getInitialUseAllocation()
	{
		return _initialUseAllocation;
	}

	@Override
	public void setInitialUseAllocation(double value)
	{
		_initialUseAllocation = value;
	}

	@EntityBeanMap(attributeName="TotalAllocPercentActivated")
	@Override
	public double getTotalAllocPercentActivated()
	{
		return _totalAllocPercentActivated;
	}

	@Override
	public void setTotalAllocPercentActivated(double value)
	{
		_totalAllocPercentActivated = value;
	}

	@Override
	public Date getEffectiveDate()
	{
		return _effectiveDate;
	}

	@Override
	public void setEffectiveDate(Date value)
	{
		_effectiveDate = value;
	}

	/**
	 * Bean-facing form of the effective date: null when unset, otherwise a new Timestamp with the
	 * same milliseconds, so changing the returned object leaves the stored date untouched.
	 */
	@EntityBeanMap(attributeName="WsContractEffectiveDate")
	public Timestamp getEffectiveDateObject()
	{
		Timestamp ts = null;
		if(_effectiveDate != null)
		{
			ts = new Timestamp(this.getEffectiveDate().getTime());
		}
		return ts;
	}
	/**
	 * Timestamp extends Date, so the value is stored as is and getEffectiveDate then returns this
	 * same Timestamp.
	 */
	public void setEffectiveDateObject(Timestamp value)
	{
		_effectiveDate = value;
	}

	@Override
	public Date getExpirationDate()
	{
		return _expirationDate;
	}

	@Override
	public void setExpirationDate(Date value)
	{
		_expirationDate = value;
	}
	@EntityBeanMap(attributeName="WsContractExpirationDate")
	public Timestamp getExpirationDateObject()
	{
		Timestamp ts = null;
		if(_expirationDate != null)
		{
			ts = new Timestamp(this.getExpirationDate().getTime());
		}
		return ts;
	}
	/**
	 * Stored directly, as with setEffectiveDateObject.
	 */
	public void setExpirationDateObject(Timestamp value)
	{
		_expirationDate = value;
	}

	@Override
	public IWaterUserContractRef getWaterUserContractRef()
	{
		return this.getJDomWaterUserContractRef();
	}

	/**
	 * A JDom ref is adopted unchanged; any other implementation is converted through the XML-copy
	 * constructor. Both paths end in setJDomWaterUserContractRef so the name and pump parents are
	 * updated.
	 */
	@Override
	public void setWaterUserContractRef(IWaterUserContractRef value)
	{
		if(value instanceof JDomWaterUserContractRef)
		{
			this.setJDomWaterUserContractRef((JDomWaterUserContractRef)value);
		}
		else
		{
			JDomWaterUserContractRef jdom = new JDomWaterUserContractRef(value);
			this.setJDomWaterUserContractRef(jdom);
		}
	}

	@EntityBean(attributeName="WaterUserContractRef")
	public JDomWaterUserContractRef getJDomWaterUserContractRef()
	{
		return _contractRef;
	}

	/**
	 * After the swap, the name is re-copied and each existing pump is re-parented to the new water
	 * user's parent location; when that location is null the pumps keep their previous parent.
	 */
	public void setJDomWaterUserContractRef(JDomWaterUserContractRef value)
	{
		_contractRef = value;
		if(_contractRef != null)
		{
			this.setName(_contractRef.getName());
			LocationTemplate parentLocation = this.getParentLocationRef();
			if(parentLocation != null)
			{
				if(_pumpIn != null)
					_pumpIn.setParentLocationRef(parentLocation);
				if(_pumpOut != null)
					_pumpOut.setParentLocationRef(parentLocation);
				if(_pumpOutBelow != null)
					_pumpOutBelow.setParentLocationRef(parentLocation);
			}
		}
	}

	@Override
	public ILookupType getContractType()
	{
		return this.getJDomContractType();
	}

	/**
	 * Other lookup implementations are converted into a JDomLookupTypeImpl before being stored.
	 */
	@Override
	public void setContractType(ILookupType value)
	{
		if(value instanceof JDomLookupTypeImpl)
		{
			this.setJDomContractType((JDomLookupTypeImpl)value);
		}
		else
		{
			this.setJDomContractType(new JDomLookupTypeImpl(value));
		}
	}

	@EntityBean(attributeName="WaterSupplyContractType")
	public JDomLookupTypeImpl getJDomContractType()
	{
		return _contractType;
	}

	public void setJDomContractType(JDomLookupTypeImpl value)
	{
		_contractType = value;
	}

	/**
	 * A null or empty name with no ref is ignored so no empty ref is created; otherwise the name
	 * goes into a new ref with no water user or into the existing ref, and this object's name is
	 * re-copied.
	 */
	@Override
	public void setContractName(String contractName)
	{
		if(_contractRef == null && (contractName == null || contractName.isEmpty()))
			return;
		
		if(_contractRef == null)
			_contractRef = new JDomWaterUserContractRef(contractName, null);
		else
			_contractRef.setContractName(contractName);
			
		setName(_contractRef.getName());
	}

	@Override
	public String getContractName()
	{
		if(_contractRef == null)
			return null;
		
		return _contractRef.getContractName();
	}

	/**
	 * A non-JDom user is converted here only when a new ref must be created; an existing ref gets
	 * the original object and does its own conversion. Unlike setJDomWaterUserContractRef, this
	 * does not re-parent existing pumps.
	 */
	@Override
	public void setWaterUser(IWaterUser contractWaterUser)
	{
		if(_contractRef == null && contractWaterUser == null)
			return;
		
		JDomWaterUserImpl jdomWaterUser = null;
		if(contractWaterUser instanceof JDomWaterUserImpl)
			jdomWaterUser = (JDomWaterUserImpl) contractWaterUser;
		else if(contractWaterUser != null)
			jdomWaterUser = new JDomWaterUserImpl(contractWaterUser);
			
		if(_contractRef == null)
			_contractRef = new JDomWaterUserContractRef(null, jdomWaterUser);
		else
			_contractRef.setWaterUser(contractWaterUser);
	}

	/**
	 * Relies on _contractRef being non-null, which each constructor ensures.
	 */
	@Override
	public IWaterUser getWaterUser()
	{
		return _contractRef.getWaterUser();
	}
	
	/**
	 * Fills the caller's ParamDouble with the storage parameter id, unit system 2 and the stored
	 * value, the system the setter converts to.
	 */
	@Override
	public void getContractedStorage(ParamDouble value)
	{
		value.setParameterId(Parameter.PARAMID_STOR);
		value.setUnitSystem(2);
		value.setValue(_contractedStorage);
	}
	/**
	 * Converts the incoming value to unit system 2 before storing, so values given in another unit
	 * system are held in the units the ParamDouble getter reports.
	 */
	@Override
	public void setContractedStorage(ParamDouble value)
	{
		_contractedStorage = value.convertToUnitSystem(2);
	}
	@Override
	public void getFutureUseAllocation(ParamDouble value)
	{
		value.setParameterId(Parameter.PARAMID_STOR);
		value.setUnitSystem(2);
		value.setValue(_futureUseAllocation);
	}
	@Override
	public void setFutureUseAllocation(ParamDouble value)
	{
		_futureUseAllocation = value.convertToUnitSystem(2);
	}
	/**
	 * Same pattern with the percent parameter id.
	 */
	@Override
	public void getFutureUsePercentActivated(ParamDouble value)
	{
		value.setParameterId(Parameter.PARAMID_PERCENT);
		value.setUnitSystem(2);
		value.setValue(_futureUsePercentActivated);
	}
	@Override
	public void setFutureUsePercentActivated(ParamDouble value)
	{
		_futureUsePercentActivated = value.convertToUnitSystem(2);
	}
	@Override
	public void getInitialUseAllocation(ParamDouble value)
	{
		value.setParameterId(Parameter.PARAMID_STOR);
		value.setUnitSystem(2);
		value.setValue(_initialUseAllocation);
	}
	@Override
	public void setInitialUseAllocation(ParamDouble value)
	{
		_initialUseAllocation = value.convertToUnitSystem(2);
	}
	@Override
	public void getTotalAllocPercentActivated(ParamDouble value)
	{
		value.setParameterId(Parameter.PARAMID_PERCENT);
		value.setUnitSystem(2);
		value.setValue(_totalAllocPercentActivated);
	}
	@Override
	public void setTotalAllocPercentActivated(ParamDouble value)
	{
		_totalAllocPercentActivated = value.convertToUnitSystem(2);
	}
	
	/**
	 * Uses only the water user and contract name, matching equals, so contracts differing only in
	 * storage, dates or pumps hash alike; with both null the result is 31 * (31 * 1 + 0) + 0 =
	 * 961.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		IWaterUser waterUser = this.getWaterUser();
		String contractName = this.getContractName();
		result = prime * result + ((waterUser == null) ? 0 : waterUser.hashCode());
		result = prime * result + ((contractName == null) ? 0 : contractName.hashCode());
		return result;
	}
	
	/**
	 * Accepts any JDomWaterUserContractImpl, including subclasses, and compares water user and
	 * contract name null-safely; all other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;
		if(obj instanceof JDomWaterUserContractImpl) 
		{
			JDomWaterUserContractImpl temp = (JDomWaterUserContractImpl)obj;
			IWaterUser waterUser = this.getWaterUser();
			String contractName = this.getContractName();
			retval = ((waterUser == null ? temp.getWaterUser() == null : waterUser.equals(temp.getWaterUser()))
					&& (contractName == null ? temp.getContractName() == null : contractName.equals(temp.getContractName())));
		}
		return retval;
	}

	/**
	 * Returns null when the pump is absent, otherwise that pump's location.
	 */
	@EntityBean(attributeName="PumpOutBelowLocation")
	public Location getPumpOutBelowLocation()
	{
		if(_pumpOutBelow == null)
		{
			return null;
		}
		return _pumpOutBelow.getLocation();
	}

	/**
	 * The first call creates the pump with the current parent location; later calls only replace
	 * its location. A null value with no pump still creates a pump, which getPumpList then
	 * includes but buildElement skips.
	 */
	public void setPumpOutBelowLocation(Location value)
	{
		if(_pumpOutBelow == null)
		{
			_pumpOutBelow = new JDomWaterSupplyPump(getParentLocationRef(), value, PumpType.PumpOutBelow);
		}
		else
		{
			_pumpOutBelow.setLocation(value);
		}
	}

	@EntityBean(attributeName="PumpOutLocation")
	public Location getPumpOutLocation()
	{
		if(_pumpOut == null)
		{
			return null;
		}
		return _pumpOut.getLocation();
	}

	public void setPumpOutLocation(Location value)
	{
		if(_pumpOut == null)
		{
			_pumpOut = new JDomWaterSupplyPump(getParentLocationRef(), value, PumpType.PumpOut);
		}
		else
		{
			_pumpOut.setLocation(value);
		}
	}

	@EntityBean(attributeName="PumpInLocation")
	public Location getPumpInLocation()
	{
		if(_pumpIn == null)
		{
			return null;
		}
		return _pumpIn.getLocation();
	}

	public void setPumpInLocation(Location value)
	{
		if(_pumpIn == null)
		{
			_pumpIn = new JDomWaterSupplyPump(getParentLocationRef(), value, PumpType.PumpIn);
		}
		else
		{
			_pumpIn.setLocation(value);
		}
	}

	
	
	/**
	 * Null clears the slot; a JDomWaterSupplyPump is adopted and its type forced to PumpOut, which
	 * changes the caller's object; other implementations are wrapped in a new pump. The parent
	 * location is not set here.
	 */
	@Override
	public void setPumpOut(IWaterSupplyPump value)
	{
		if(value == null)
		{
			_pumpOut = null;
		}
		else if(value instanceof JDomWaterSupplyPump)
		{
			_pumpOut = (JDomWaterSupplyPump)value;
			_pumpOut.setPumpType(PumpType.PumpOut);
		}
		else
		{
			_pumpOut = new JDomWaterSupplyPump(value, PumpType.PumpOut);
		}
	}
	@Override
	public IWaterSupplyPump getPumpOut()
	{
		return _pumpOut;
	}
	@Override
	public IWaterSupplyPump getPumpIn()
	{
		return _pumpIn;
	}
	
	@Override
	public void setPumpIn(IWaterSupplyPump value)
	{
		if(value == null)
		{
			_pumpIn = null;
		}
		else if(value instanceof JDomWaterSupplyPump)
		{
			_pumpIn = (JDomWaterSupplyPump)value;
			_pumpIn.setPumpType(PumpType.PumpIn);
		}
		else
		{
			_pumpIn = new JDomWaterSupplyPump(value,PumpType.PumpIn);
		}
	}

	@Override
	public void setPumpOutBelow(IWaterSupplyPump value)
	{
		if(value == null)
		{
			_pumpOutBelow = null;
		}
		else if(value instanceof JDomWaterSupplyPump)
		{
			_pumpOutBelow = (JDomWaterSupplyPump)value;
			_pumpOutBelow.setPumpType(PumpType.PumpOutBelow);
		}
		else
		{
			_pumpOutBelow = new JDomWaterSupplyPump(value, PumpType.PumpOutBelow);
		}

	}

	@Override
	public IWaterSupplyPump getPumpOutBelow()
	{
		return _pumpOutBelow;
	}

	/**
	 * Returns null when either the ref or its water user is missing; the location setters pass
	 * this into new pumps.
	 */
	private LocationTemplate getParentLocationRef()
	{
		if(_contractRef == null)
		{
			return null;
		}
		JDomWaterUserImpl waterUser = _contractRef.getWaterUser();
		if(waterUser == null)
		{
			return null;
		}
		return waterUser.getParentLocationRef();
	}

	/**
	 * Builds a new list on each call, in the order in, out, out-below, skipping absent pumps;
	 * editing the list does not change this contract.
	 */
	@Override
	public List<IWaterSupplyPump> getPumpList()
	{
		List<IWaterSupplyPump> retval = new ArrayList<IWaterSupplyPump>();
		if(getPumpIn() != null)
		{
			retval.add(getPumpIn());
		}
		if(getPumpOut() != null)
		{
			retval.add(getPumpOut());
		}
		if(getPumpOutBelow() != null)
		{
			retval.add(getPumpOutBelow());
		}
		return retval;
	}
	
	/**
	 * pumpType must not be null, since switching on a null enum throws NullPointerException; the
	 * typed setters apply their null-clearing and type-forcing rules.
	 */
	@Override 
	public void setPump(IWaterSupplyPump pump, PumpType pumpType)
	{
		switch(pumpType)
		{
			case PumpIn:
				this.setPumpIn(pump);
				break;
				
			case PumpOut:
				this.setPumpOut(pump);
				break;
				
			case PumpOutBelow:
				this.setPumpOutBelow(pump);
				break;
			default:
				break;
		}
	}

	/**
	 * Same dispatch as setPump, returning null for an absent pump.
	 */
	@Override
	public IWaterSupplyPump getPump(PumpType pumpType)
	{
		IWaterSupplyPump retval = null;
		switch(pumpType)
		{
			case PumpIn:
				retval = this.getPumpIn();
				break;
				
			case PumpOut:
				retval = this.getPumpOut();
				break;
				
			case PumpOutBelow:
				retval = this.getPumpOutBelow();
				break;
			default:
				break;
		}
		return retval;
	}
	
}
