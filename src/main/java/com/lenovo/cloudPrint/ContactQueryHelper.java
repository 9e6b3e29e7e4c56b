/*
 * Builds a printable text card for one contact, with one "label: value" line per item joined by
 * "\r\n". queryContactString reads the contact row from the given URI and takes its _ID. It then
 * runs three content resolver queries keyed on that ID, for phone numbers, email and postal
 * address. getTypeString turns a phone type code into a label for the phone lines. All labels come
 * from string resources, so the wording follows the app's localized strings.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

public class ContactQueryHelper {

	/**
	 * Returns null when the URI matches no row. Otherwise the result always starts with the name
	 * line, and phone, email and address lines are added only when their queries return rows.
	 * Example: a contact with three numbers, one email and no address gives four lines: the name,
	 * the first two numbers in cursor order, and the email.
	 */
	public static String queryContactString(Activity activity, Uri contactUri) {

		StringBuilder contactStringBuffer = new StringBuilder();
		String contactString = null;

		// managedQuery ties this cursor's lifecycle to the activity, so it is not closed here;
		// only its first row is read.
		Cursor cursor = activity.managedQuery(contactUri, null, null, null, null);
        if(cursor.getCount() == 0){
            return null;
        }
        cursor.moveToFirst();
        
		// get contact name
        int idColumn = cursor.getColumnIndex(Contacts._ID);
        String contactId = cursor.getString(idColumn);
        int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        // A null display name is joined into the text as the four characters "null" by Java string
        // concatenation.
        String contactName = cursor.getString(nameColumn);
		contactStringBuffer.append(activity.getResources().getString(R.string.card_name) + ": " + contactName + "\r\n");
		
		// get contact number/numbers, at most two
		int countNo = 0;
		// The _ID from the contact row is the CONTACT_ID filter for this query and the next two;
		// it is passed as a selection argument rather than pasted into the selection text.
		Cursor phone =
                activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, 
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[] { contactId }, null);
		if (phone.moveToFirst()) {
            // countNo caps the output at two numbers, and isAfterLast ends the loop early when the
            // contact has only one.
            while (countNo < 2 && !phone.isAfterLast()) {
                int numberIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int typeIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int type = phone.getInt(typeIndex);
                String typeString = null;
                // Custom types carry their own user-entered text in LABEL, which is shown instead
                // of a resource label; a custom number labelled "Lab" prints as "Lab: " followed
                // by the number.
                if (type == Phone.TYPE_CUSTOM) {
                    int labelIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                    typeString = phone.getString(labelIndex);
                } else {
                    typeString = getTypeString(activity, type);
                }
                String phoneString = phone.getString(numberIndex);
                
                contactStringBuffer.append(typeString + ": "+ phoneString + "\r\n");
                countNo++;
                // Without this advance the loop would print the same row again.
                phone.moveToNext();
            }
            if (!phone.isClosed()) {
                phone.close();
            }
        }
        
		// get contact email
		Cursor contactEmail = activity.getContentResolver().query(Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
        // Only the first email row is used, even when the contact has several.
        if (contactEmail.moveToFirst()) {
            int mailIndex = contactEmail.getColumnIndex(Email.DATA);
            String mail = contactEmail.getString(mailIndex);
            contactStringBuffer.append(activity.getResources().getString(R.string.card_mail) + ": "
                    + mail + "\r\n");
            if (!contactEmail.isClosed()) {
                contactEmail.close();
            }
        }
        
		// get contact address;
		Cursor contactAddress = activity.getContentResolver().query(StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
        // FORMATTED_ADDRESS holds the whole address as one string, so a single line covers it;
        // only the first address row is used.
        if (contactAddress.moveToFirst()) {
            int addressIndex = contactAddress.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
            String address = contactAddress.getString(addressIndex);
            contactStringBuffer.append(activity.getResources().getString(R.string.card_address)
                    + ": " + address + "\r\n");
            if (!contactAddress.isClosed()) {
                contactAddress.close();
            }
        }
        contactString = contactStringBuffer.toString();
		return contactString;
	}

	/**
	 * Maps a Phone.TYPE_* code to its label resource through a switch, so every code yields a
	 * label. TYPE_CUSTOM is handled by the caller before this point, because its text lives in the
	 * LABEL column instead.
	 */
	private static String getTypeString(Context context, int type) {

		String typeString = null;
		Resources res = context.getResources();
		switch (type) {
            case Phone.TYPE_HOME:
                typeString = res.getString(R.string.phone_home);
                break;
    
            case Phone.TYPE_WORK:
                typeString = res.getString(R.string.phone_work);
                break;
    
            case Phone.TYPE_FAX_WORK:
                typeString = res.getString(R.string.phone_fax_work);
                break;
    
            case Phone.TYPE_FAX_HOME:
                typeString = res.getString(R.string.phone_fax_home);
                break;
    
            case Phone.TYPE_PAGER:
                typeString = res.getString(R.string.phone_pager);
                break;
    
            case Phone.TYPE_OTHER:
                typeString = res.getString(R.string.phone_other);
                break;
    
            case Phone.TYPE_CALLBACK:
                typeString = res.getString(R.string.phone_callback);
                break;
    
            case Phone.TYPE_CAR:
                typeString = res.getString(R.string.phone_car);
                break;
    
            case Phone.TYPE_COMPANY_MAIN:
                typeString = res.getString(R.string.phone_company_main);
                break;
    
            case Phone.TYPE_ISDN:
                typeString = res.getString(R.string.phone_isdn);
                break;
    
            case Phone.TYPE_MAIN:
                typeString = res.getString(R.string.phone_main);
                break;
    
            case Phone.TYPE_OTHER_FAX:
                typeString = res.getString(R.string.phone_other_fax);
                break;
    
            case Phone.TYPE_RADIO:
                typeString = res.getString(R.string.phone_radio);
                break;
    
            case Phone.TYPE_TELEX:
                typeString = res.getString(R.string.phone_telex);
                break;
    
            case Phone.TYPE_TTY_TDD:
                typeString = res.getString(R.string.phone_tty_tdd);
                break;
    
            case Phone.TYPE_WORK_MOBILE:
                typeString = res.getString(R.string.phone_work_mobile);
                break;
    
            case Phone.TYPE_WORK_PAGER:
                typeString = res.getString(R.string.phone_work_pager);
                break;
    
            case Phone.TYPE_ASSISTANT:
                typeString = res.getString(R.string.phone_assistant);
                break;
    
            case Phone.TYPE_MMS:
                typeString = res.getString(R.string.phone_mms);
                break;
    
            case Phone.TYPE_MOBILE:
                typeString = res.getString(R.string.phone_mobile);
                break;
    
            // Codes not listed above, including unknown values, share the mobile label, the same
            // text as TYPE_MOBILE.
            default:
                typeString = res.getString(R.string.phone_mobile);
                break;
		}

		return typeString;
	}
}
