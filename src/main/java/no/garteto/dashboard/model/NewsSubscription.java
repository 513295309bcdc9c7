package no.garteto.dashboard.model;

public class NewsSubscription {

	private String mSubscriptionKey;
	private String mSubscriptionValue;
	
	public NewsSubscription(String key, String value)
	{
		this.mSubscriptionKey = key;
		this.mSubscriptionValue = value;
	}
	
	public String key()
	{
		return mSubscriptionKey;
	}
	
	public String value()
	{
		return mSubscriptionValue;
	}
	
	/**
	 * Equality and the hash use only the key. Two subscriptions with the same key and different
	 * values are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		NewsSubscription ns = (NewsSubscription)o;
		return ns.key().equals(this.key());
	}
	
	@Override
	public int hashCode()
	{
		return key().hashCode();
	}
	
}
