package no.garteto.dashboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A client organization. getContacts never returns null, and getAddress returns an empty Address
 * when none is set.
 */
public class Client implements Comparable<Client> {
	
	private String mIdentifier;
	private String mName;
	private String mDescription;
	private String mWebsite;
	private String mEmail;
	private String mPhone;
	private String mMainContact;
	private List<Contact> mContacts = new ArrayList<Contact>();
	private Address mAddress;
	private Address mShippingAddress;
	private Address mInvoiceAddress;
	
	public Client() {
	}
	
	public Client(String name, Address address, String website) {
		this.mName = name;
		this.mAddress = address;
		this.mWebsite = website;
	}
	
	public String getIdentifier() {
		return mIdentifier;
	}
	
	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public String getWebsite() {
		return mWebsite;
	}
	
	public void setWebsite(String website) {
		this.mWebsite = website;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String email) {
		this.mEmail = email;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public void setPhone(String phone) {
		this.mPhone = phone;
	}
	
	public void setMainContact(String mainContact) {
		this.mMainContact = mainContact;
	}
	
	/**
	 * The live list, so callers add contacts to it directly.
	 */
	public List<Contact> getContacts() {
		return mContacts;
	}
	
	public Address getAddress() {
		if (mAddress == null) {
			mAddress = new Address();
		}
		return mAddress;
	}
	
	public void setAddress(Address address) {
		this.mAddress = address;
	}
	
	public void setShippingAddress(Address address) {
		this.mShippingAddress = address;
	}
	
	public void setInvoiceAddress(Address address) {
		this.mInvoiceAddress = address;
	}

	/**
	 * Every pair compares as equal, so sorting keeps the input order, including the empty
	 * "load more" client at the end.
	 */
	@Override
	public int compareTo(Client another) {
		return 0;
	}
}
