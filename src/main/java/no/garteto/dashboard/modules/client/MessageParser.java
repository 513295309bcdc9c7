/*
 * Turns JSON reply strings into model objects through static methods. getClientList first asks
 * RequestStatus whether the reply succeeded, then walks its organizations array and builds one
 * Client per element. It hands each contact and address object, turned back into text, to
 * getContact or getAddress. Those methods parse the text again and return null when the text is
 * rejected or parsing fails. parseLocationByAddress reads the coordinates of the first entry in a
 * results array.
 */
package no.garteto.dashboard.modules.client;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Address;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.model.Contact;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    
    public static List<Client> getClientList(String strOrganizations) {
        List<Client> organizations = new ArrayList<Client>();
        // Checked before any parsing: an unsuccessful reply returns the empty list without
        // touching the JSON.
        boolean success = RequestStatus.getRequestStatus(strOrganizations).isRequestSuccessful();
        
        try {
            if (success) {
                JSONObject json = new JSONObject(strOrganizations);
                // getJSONArray throws JSONException when the key is missing or is not an array;
                // the catch below then returns the still-empty list.
                JSONArray jsonAry = json.getJSONArray(Keys.ORGANIZATIONS);
                
                if (jsonAry != null) {
                    for (int i=0; i<jsonAry.length(); i++) {
                        Client cl = new Client();
                        // A JSONException on any element ends the whole loop, so the returned list
                        // keeps only the clients built before it; if the third element is not an
                        // object, two clients come back.
                        JSONObject jb = jsonAry.getJSONObject(i);
                        
                        cl.setName(jb.optString(Keys.NAME));
                        cl.setDescription(jb.optString(Keys.DESCRIPTION));
                        cl.setIdentifier(jb.optString(Keys.IDENTIFIER));

                        // Website and email are set only when StringUtil.isNullJSONString rejects
                        // neither, so otherwise the Client keeps its own default; the other fields
                        // take optString's result, which is "" for a missing key.
                        String website = jb.optString(Keys.WEB_SITE);
                        if (!StringUtil.isNullJSONString(website)) {
                            cl.setWebsite(website);
                        }

                        String email = jb.optString(Keys.EMAIL);
                        if (!StringUtil.isNullJSONString(email)) {
                            cl.setEmail(email);
                        }

                        cl.setPhone(jb.optString(Keys.PHONE));
                        cl.setMainContact(jb.optString(Keys.MAIN_CONTACT));

                        // Set Contacts
                        String contact = jb.optString(Keys.CONTACTS);
                        if (!StringUtil.isNullJSONString(contact)) {
                            JSONArray jsonContactsArray = jb.getJSONArray(Keys.CONTACTS);
                            for (int j=0; j<jsonContactsArray.length(); j++) {
                                JSONObject jbContact = jsonContactsArray.getJSONObject(j);
                                
                                // Each contact object round-trips through its text form; a null
                                // from getContact is skipped, so a bad contact is left out without
                                // ending the client.
                                Contact c = getContact(jbContact.toString());
                                if (c != null) {
                                    cl.getContacts().add(c);
                                }
                            }
                        }

                        // Set Address
                        String address = jb.optString(Keys.ADDRESS);
                        Address addr = getAddress(address);
                        cl.setAddress(addr);

                        // Set Shipping Address
                        String shippingAddress = jb.optString(Keys.SHIPPING_ADDRESS);
                        Address shippingAddr = getAddress(shippingAddress);
                        cl.setShippingAddress(shippingAddr);

                        // Set Invoice Address
                        String invoiceAddress = jb.optString(Keys.INVOICE_ADDRESS);
                        Address invoiceAddr = getAddress(invoiceAddress);                        
                        cl.setInvoiceAddress(invoiceAddr);

                        organizations.add(cl);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return organizations;        
    }

    /**
     * Expects results[0].geometry.location and returns its lat and longitude strings. An empty
     * results array, or a reply without results or without geometry.location, gives {"", ""}.
     */
    public static String[] parseLocationByAddress(String strCoordinate) {
        try {
            JSONObject location = new JSONObject(strCoordinate);
            JSONArray resultArray = location.getJSONArray(Keys.RESULTS);
            
            if (resultArray.length() > 0) {
                JSONObject jbGeometry = resultArray.getJSONObject(0);
                JSONObject geometric = jbGeometry.getJSONObject(Keys.GEOMETRY);
                JSONObject coordinate = geometric.getJSONObject(Keys.LOCATION);
                // optString yields "" for a missing key and the text form of a numeric value, so
                // callers receive both coordinates as strings.
                String lat = coordinate.optString(Keys.LAT);
                String longi = coordinate.optString(Keys.LONGI);
                return new String[] {lat, longi};
            }
        } catch (JSONException e) {
            CommonUtils.logError("ClientMessageParser_parseLocationByAddress", e.getMessage());
        }
        
        return new String[] {"", ""};
    }

    private static Contact getContact(String strContact) {
        // Returns null when isNullJSONString rejects the text or any exception occurs while
        // filling the Contact; email is set only when it passes the same check.
        if (!StringUtil.isNullJSONString(strContact)) {
            try {
                Contact contact = new Contact();
                JSONObject jb = new JSONObject(strContact);
                contact.setIdentifier(jb.optString(Keys.IDENTIFIER));
                contact.setFirstName(jb.optString(Keys.FIRST_NAME));
                contact.setLastName(jb.optString(Keys.LAST_NAME));
                contact.setTitle(jb.optString(Keys.TITLE));

                String email = jb.optString(Keys.EMAIL);
                if (!StringUtil.isNullJSONString(email)) {
                    contact.setEmail(email);
                }

                contact.setMobilePhone(jb.optString(Keys.MOBILE_PHONE));
                contact.setWorkPhone(jb.optString(Keys.WORK_PHONE));
                return contact;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return null;
    }

    private static Address getAddress(String strAddress) {
        if (!StringUtil.isNullJSONString(strAddress)) {
            try {
                JSONObject jbAddr = new JSONObject(strAddress);
                Address addr = new Address();
                // Address.loadJSON fills the new object from the parsed JSON; any exception from
                // it or from the parse makes this method return null.
                addr.loadJSON(jbAddr);

                return addr;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return null;
    }

}
