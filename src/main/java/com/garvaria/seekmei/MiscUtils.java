/*
 * Gathers independent static Android helpers: starting an activity without crashing on a missing
 * target, shrinking a bitmap until its JPEG fits a byte limit, making UUID strings, exporting
 * contacts as JSON, and encoding a bitmap to bytes. getContactsJson does the most work. It walks
 * both the contacts provider and the SIM list, runs a phone query and a nickname query per row,
 * and then drops duplicates.
 */
package com.garvaria.seekmei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public final class MiscUtils {
    public MiscUtils() {
    }

    /**
     * Returns 0 once startActivity succeeds. Returns -1 for a null activity, or when no activity
     * matches or permission is denied; the last two cases also show a short toast. NEW_TASK is
     * added to the caller's intent object itself.
     */
    public static int startActivitySafely(Activity activity, Intent intent) {
        int ret = -1;

        if (activity != null) {
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
    
            try {
                activity.startActivity(intent);
                ret = 0;
            }
            catch (ActivityNotFoundException exc) {
                Toast.makeText(activity, "null",
                               Toast.LENGTH_SHORT).show();
            }
            catch (SecurityException exc) {
                Toast.makeText(activity, "null",
                               Toast.LENGTH_SHORT).show();
            }
        }

        return ret;
    }

    /**
     * Level is clamped to 0..9 and mapped to JPEG quality 100 minus ten per level, so level 3
     * gives 70. Each round rescales the original image by the next halving factor, not the
     * previous result. A 1000x800 image is tried at full size, then 500x400, then 250x200.
     */
    public static CompressedImage compressToLimit(Bitmap img, int level, long maxBytes) {
        if (img == null) {
            return null;
        }

        if (level > 9) {
            level = 9;
        }
        else if (level < 0) {
            level = 0;
        }

        int quality = 100 - level * 10;
        Bitmap bmp = img;
        double scale = 1;
        byte[] data = null;

        do {
            // 每次缩小一半尺寸，直到压缩后的大小不超过 maxBytes
            data = null;

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compression runs before any scaling, so an image already under maxBytes comes
                // back at full size after a single encode.
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                data = baos.toByteArray();
                baos.close();

                // Stops once the output fits. It also stops when a side would reach 0 or on any
                // exception, and then data is the last output, which may still be larger than
                // maxBytes. With maxBytes at 0 or less, shrinking goes on until a side reaches 0.
                if ((data == null) || (data.length <= maxBytes)) {
                    break;
                }

                scale *= 0.5d;

                int width = (int)(img.getWidth() * scale);
                int height = (int)(img.getHeight() * scale);

                // A 3-pixel-high image shows this stop: at scale 0.5 the height is 1 and is tried.
                // At 0.25 it truncates to 0, so the loop ends and keeps the 1-pixel data.
                if ((width <= 0) || (height <= 0)) {
                    break;
                }

                if (img == null) {
                    bmp = null;
                }
                else {
                    int srcWidth = img.getWidth();
                    int srcHeight = img.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
                    bmp = Bitmap.createBitmap(img, 0, 0, srcWidth, srcHeight, matrix, true);
                }
            }
            catch (Exception e) {
                break;
            }
        }
        while (true);

        CompressedImage ret = new CompressedImage();
        ret.data = data;
        // When data is non-null, these are the size it was encoded at, because bmp is only
        // replaced after a compress result misses the limit.
        ret.width = (bmp == null) ? -1 : bmp.getWidth();
        ret.height = (bmp == null) ? -1 : bmp.getHeight();

        return ret;
    }

    public static String generateUuid() {
        // Produces 32 lowercase hex digits with no dashes; FileUtils uses it for temp file names.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns a "contacts" array. Each item has firstName, empty middleName and lastName, a phones
     * array and, when one exists, nickName. Both sources are queried sorted by display_name, and
     * rows are deduplicated across them by name and first number.
     */
    public static JSONObject getContactsJson(Context context) {
        JSONObject ret = new JSONObject();
        Uri[] contactsUris = new Uri[] { 
                Contacts.CONTENT_URI,
                Uri.parse("content://icc/adn") };

        JSONArray items = new JSONArray();
        // Dedupe keys already seen. Each key is the name, a newline, then the JSON text of the
        // phone list when it first holds one number, such as Ann, newline, ["123"].
        ArrayList<String> contactsSet = new ArrayList<String>();

        for (Uri contactsUri : contactsUris) {
            Cursor cur = context.getContentResolver().query(contactsUri, null, null, null,
                    "display_name COLLATE LOCALIZED ASC");
            if ((cur != null) && cur.moveToFirst()) {
                do {
                    JSONObject item = new JSONObject();
                    JSONArray contactsList = new JSONArray();
                    int idCol = cur.getColumnIndex(BaseColumns._ID);
                    int fullNameCol = cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME);
                    // SIM rows (icc/adn) hold "name" and "number" in place of the contact columns.
                    int hasPhoneCol = cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                    if (fullNameCol < 0) {
                        fullNameCol = cur.getColumnIndex("name");
                    }
    
                    String contactsId = cur.getString(idCol);
                    String contactsName = cur.getString(fullNameCol);
                    String helperName = "";
    
                    if (contactsName == null) {
                        // 可以为空
                        contactsName = "";
                    }
    
                    helperName += contactsName + "\n";
    
                    // A missing HAS_PHONE_NUMBER column is what marks a row as a SIM row here.
                    // phoneCount then stays 0, so the per-contact phone query is skipped.
                    int phoneCount = (hasPhoneCol < 0) ? 0 : cur.getInt(hasPhoneCol);
                    String simNumber = (hasPhoneCol < 0) ? cur.getString(cur.getColumnIndex("number")) : null;
                    if ((simNumber != null) && (simNumber.length() != 0)) {
                        // A SIM row carries at most one number, so its phones array has one entry
                        // or none.
                        contactsList.put(simNumber);
                        helperName += contactsList;
                    }
                    if (phoneCount > 0) {
                        // 存在号码时，查询该联系人的所有号码
                        Cursor pCur = context.getContentResolver().query(
                                Phone.CONTENT_URI,
                                null,
                                Phone.CONTACT_ID + " = " + contactsId,
                                null, null);
    
                        if ((pCur != null) && pCur.moveToFirst()) {
                            do {
                                int phoneNumCol = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                String phoneNumVal = pCur.getString(phoneNumCol);
    
                                if (phoneNumVal == null) {
                                    phoneNumVal = "";
                                }
    
                                if (phoneNumVal.length() == 0) {
                                    // In a do-while, continue jumps to the moveToNext condition,
                                    // so an empty number is skipped without ending the loop. The
                                    // nickname loop works the same way.
                                    continue;
                                }
    
                                contactsList.put(phoneNumVal);
                                // Only the first number joins the dedupe key. Two rows with the
                                // same name and first number count as one, even when later numbers
                                // differ.
                                if (contactsList.length() == 1) {
                                    helperName += contactsList;
                                }
                            } while (pCur.moveToNext());
                            pCur.close();
                        }
                    }
                    // A SIM row's id is no contact id, so it has no nickname to look up.
                    Cursor cursor = (hasPhoneCol < 0) ? null : context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[] { ContactsContract.Data._ID,
                                    ContactsContract.CommonDataKinds.Nickname.NAME, },
                            ContactsContract.Data.CONTACT_ID + "=?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
                                    + "'",
                            new String[] { contactsId }, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        do {
                            int nickNameCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME); // 别名
                            String nickName = cursor.getString(nickNameCol);
                            if (nickName == null) {
                                nickName = "";
                            }
                            if (nickName.length() == 0) {
                                continue;
                            }
                            // 只取第一个非空别名
                            try { item.put("nickName", nickName); } catch (JSONException e) {}
                            break;
                        } while (cursor.moveToNext());
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
    
                    // A duplicate is dropped here, after its phone and nickname queries have
                    // already run.
                    if ((helperName.length() != 0)
                            && contactsSet.contains(helperName)) {
                        continue;
                    }
                    contactsSet.add(helperName);
    
                    try {
                        item.put("firstName", contactsName);
                        item.put("middleName", "");
                        item.put("lastName", "");
                        item.put("phones", contactsList);
    
                        items.put(item);
                    } catch (JSONException e) {
                    }
                } while (cur.moveToNext());
    
                // Closed only after every row of this source is processed. A source with no rows
                // or a null cursor adds nothing.
                cur.close();
            } else if (cur != null) {
                cur.close();
            }
        }

        try { ret.put("contacts", items); } catch (JSONException e1) {}

        return ret;
    }

    /**
     * Encodes at quality 100 in the given format. Returns null for a null bitmap or when encoding
     * throws.
     */
    public static byte[] bitmapToBytes(
            Bitmap bitmap, Bitmap.CompressFormat format) {
        byte[] ret = null;

        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(format, 100, baos);
                
                ret = baos.toByteArray();
                baos.close();
            }
            catch (Exception e) {
            }
        }

        return ret;
    }
}
