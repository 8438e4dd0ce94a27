/*
 * Identifies a water user contract by contract name and water user, read from and written to
 * contract_name and contract_water_user children. The constructors and setContractName copy the
 * contract name onto the inherited name. Equality and hashing use both fields.
 */
package hec.data.watersupply;

import hec.data.AbstractJDomDataObject;
import hec.data.JDomDataObjectFactory;
import hec.lang.annotation.EntityBean;
import hec.lang.annotation.EntityBeanMap;
import hec.lang.annotation.EntityBeanType;
import hec.util.XMLUtilities;

import java.util.logging.Logger;

import org.jdom.Element;

@EntityBeanType(beanType = "usace.rowcps.db.oracle.WaterUserContractRefTUser")
public class JDomWaterUserContractRef extends AbstractJDomDataObject implements IWaterUserContractRef {
	private final static Logger logger = Logger.getLogger(JDomWaterUserContractRef.class.getName());
	private String _contractName;
	private JDomWaterUserImpl _waterUser;
	
	/**
	 * contract_name is always written, even when the name is null; the water user child is written
	 * only when a user is present.
	 */
	@Override
	public void buildElement(Element p) {
		if(p!=null){
			XMLUtilities.getOrCreateChild(p, "contract_name").setText(getContractName());
			JDomWaterUserImpl wu = getWaterUser();
			if(wu != null){
				Element ge=XMLUtilities.getOrCreateChild(p, "contract_water_user");
				wu.buildElement(ge);
			}
		}
	}	
	public JDomWaterUserContractRef(){
		
	}
	public JDomWaterUserContractRef(String contractName, JDomWaterUserImpl waterUser)
	{
		_contractName = contractName;
		setName(contractName);
		_waterUser = waterUser;
	}
	/**
	 * Creates a water user from the contract_water_user child whenever p is non-null, whether or
	 * not that child is present.
	 */
	public JDomWaterUserContractRef(Element p){
		if(p!=null){
			_contractName = p.getChildText("contract_name");
			setName(_contractName);
			_waterUser =new JDomWaterUserImpl(p.getChild("contract_water_user"));
		}
	}

	public JDomWaterUserContractRef(IWaterUserContractRef p){
		this(JDomDataObjectFactory.getRootElement(p.toXmlString()));
	}
	@Override
	@EntityBeanMap(attributeName="ContractName")
	public String getContractName(){
		return _contractName;
	}

	@Override
	public void setContractName(String value){
		_contractName=value;
		setName(value);
	}

	@Override
	@EntityBean(attributeName="WaterUser")
	public JDomWaterUserImpl getWaterUser(){
		return _waterUser;
	}

	public void setWaterUser(JDomWaterUserImpl value){
		_waterUser = value;
	}
	/**
	 * Any non-JDom implementation is converted through the JDomWaterUserImpl copy constructor.
	 */
	@Override
	public void setWaterUser(IWaterUser value)
	{
		if(value instanceof JDomWaterUserImpl)
		{
			_waterUser = (JDomWaterUserImpl)value;
		}
		else
		{
			_waterUser = new JDomWaterUserImpl(value);
		}
	}
	/**
	 * With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_contractName == null) ? 0 : _contractName.hashCode());
		result = prime * result + ((_waterUser == null) ? 0 : _waterUser.hashCode());
		return result;
	}
	/**
	 * getClass comparison means a subclass instance never equals a base instance, unlike the
	 * instanceof test in JDomWaterUserContractImpl.equals.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JDomWaterUserContractRef other = (JDomWaterUserContractRef) obj;
		if (_contractName == null)
		{
			if (other._contractName != null)
				return false;
		}
		else if (!_contractName.equals(other._contractName))
			return false;
		if (_waterUser == null)
		{
			if (other._waterUser != null)
				return false;
		}
		else if (!_waterUser.equals(other._waterUser))
			return false;
		return true;
	}


}
