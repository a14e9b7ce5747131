/*
 * Keeps an in-memory account list in step with a local account database and a native wrapper. The
 * single instance comes from getInstance, and init must run before any other method because it
 * creates the wrapper, the database handle and both lists. Each change updates the native side and
 * the database row keyed by a code string. refreshInfoList then rebuilds accountInfoList by
 * reading every stored code back through the wrapper and parsing its tokens. getSameData and
 * getallData refill that same shared list, so their results replace what refreshInfoList left
 * there.
 */
package com.bravanex.irukey.doosan;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solvelin.rainpass.RainpassJNIWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccM {

    private Context context;
    /**
     * Created once, so the context from the first getInstance call is the one kept afterwards.
     */
    private static AccM manager;
    private static RainpassJNIWrapper jniWrapper;

    public static Accdb accountDb;

    /**
     * Holds the codes read from the database, in the order getAllData returns them; the rebuild
     * methods refill it.
     */
    private ArrayList<String> dataList;
    public ArrayList<AccI> accountInfoList;
    /**
     * Stays -1 until a caller sets it, and while it is negative getNFCCode returns an empty
     * string.
     */
    public int currentIndexForNfc = -1;


    private AccM(Context context) {
        this.context = context;
    }

    public static synchronized AccM getInstance(Context context) {
        if (manager == null) {
            manager = new AccM(context);
        }
        return manager;
    }

    /**
     * Must run before any method that touches jniWrapper, accountDb or the lists. Calling it again
     * replaces both lists with new empty ones.
     */
    public void init() {

        jniWrapper = RainpassJNIWrapper.getInstance();
        accountDb = Accdb.getInstance(context);

        dataList = new ArrayList<>();
        accountInfoList = new ArrayList<>();
    }

    public AccI getAccountInfo(int index) {

        return accountInfoList.get(index);
    }

    public ArrayList<AccI> getAccountInfoList(){
        return accountInfoList;
    }

    public int getCount() {
        return accountInfoList.size();
    }

    public boolean isAccountExists() {

        return accountInfoList.size() > 0;
    }
    public String getLongCode(int index) {
        return jniWrapper.inner_7(index);
    }

    public String getNFCCode() {
        if (currentIndexForNfc < 0) return "";
        return jniWrapper.inner_8(currentIndexForNfc);
    }

    public String getRid(int index) {
        return jniWrapper.inner_5(index);
    }

    /**
     * Empties both lists, then hands off to accountDb.fini and jniWrapper.fn_2; call init again
     * before any further use.
     */
    public void fini() {
        if (dataList != null) {
            dataList.clear();
        }

        if (accountInfoList != null) {
            accountInfoList.clear();
        }

        if (accountDb != null) {
            accountDb.fini();
        }
        jniWrapper.fn_2();
   }

    /**
     * Returns -1 when fn_5 gives a negative count, 0 when the account lands at the end of the
     * list, -3 when it lands on an existing index, and -2 when the database insert fails, which
     * overrides 0 or -3.
     */
    public int addAccount(String id, String password) {
        int retVal = -1;
        int accountCount;
        AccI accInfo = null;
        String code="";

        accountCount = RainpassJNIWrapper.getInstance().fn_5(id, password);

        if (accountCount < 0) {

            retVal = -1;
        }
        else {
            // With three accounts listed, a result of 3 means a new entry. A result of 1 means
            // index 1 is taken, so that row is removed from the database by its column id before
            // the new code is stored.
            if (accountCount == accountInfoList.size()) {
                retVal = 0;
            } else {

                // duplicate account
                accInfo = accountInfoList.get(accountCount);
                accountDb.deleteAccount(accInfo.getColumnId());
                retVal = -3;
            }

            code = jniWrapper.fn_9(accountCount);

            // The row is stored with "1" as its second value. accountInfoList is rebuilt only when
            // the insert succeeds, so on -2 it still holds the earlier entries.
            if (accountDb.createAccount(code,"1") < 0) {

                retVal = -2;
            } else {
                refreshInfoList();
            }
        }
        return retVal;
    }

    /**
     * The code must be read before fn_10 changes the entry, because updateAccount needs both the
     * old and the new code to find and rewrite the stored row.
     */
    public void editAccount(int index, String title, String desc){
        String code = jniWrapper.fn_9(index);

        // Update title, desc
        jniWrapper.fn_10(index, title, desc);

        String newCode = jniWrapper.fn_9(index);

        accountDb.updateAccount(code, newCode);

        refreshInfoList();
    }

    /**
     * Updates the row found by code with the star value, then rebuilds the list so the change is
     * visible.
     */
    public void editAccout_bookmark(String code, String star){
        accountDb.updateAccount_star(code, star);
        refreshInfoList();
    }

    /**
     * Gets the code for index from the wrapper, deletes the database row holding that code, then
     * rebuilds the list.
     */
    public void deleteAccount(int index) {
        String code = jniWrapper.fn_9(index);
        accountDb.deleteAccount(code);

        refreshInfoList();
    }

    public void deleteAllAccount() {
        accountDb.deleteAllAccounts();
        refreshInfoList();
    }

    /**
     * Resets the native side through fn_12 as well as both lists, so every rebuild starts empty.
     */
    private void clearList() {
        jniWrapper.fn_12();
        dataList.clear();
        accountInfoList.clear();
    }

    /**
     * Passes each database code to fn_7, then asks fn_11 for the tokens at the same loop index.
     * Each token has the form "key|value" and is matched against the MyStrings keys. Icon, date
     * and column id come from the database rather than from the tokens.
     */
    public void refreshInfoList() {

        AccI accInfo;

        String code="";
        String info[];
        String pInfo[];
        String title = "";
        String desc = "";
        String murl = "";
        String periodStr = "";
        String icon ="";
        String date ="";
        String beacon = "";
        String ridBase ="";
        String diff ="";
        int columnId=-1;

        clearList();
        accountDb.getAllData(dataList);

        int dataCount = dataList.size();

        if (dataCount == 0) {
            return ;
        }

        for (int accountIndex = 0; accountIndex < dataCount; accountIndex++) {

            code = dataList.get(accountIndex);

            jniWrapper.fn_7(code);
            info = jniWrapper.fn_11(accountIndex);
            if (info != null) {
                // Resets the parsed values for each record, so a key missing from this record does
                // not inherit the previous record's value.
                title = ridBase =diff = desc = periodStr = murl =beacon= "";
                for (int tokenIndex = 0; tokenIndex < info.length; tokenIndex++) {

                    // Only the first two pieces are used: "k|v|x" keeps v and ignores x, and a
                    // token with no pipe is skipped.
                    pInfo = info[tokenIndex].split("\\|");
                    String category_token = pInfo[0];

                    if(pInfo.length < 2) continue;

                    String paramValue = pInfo[1];
                    if (category_token.equals(MyStrings.PARAM_N())) {
                        title = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_D())) {
                        desc = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_m())) {
                        murl = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_P())) {
                        periodStr = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_B())) {
                        beacon = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_r())) {
                        ridBase = paramValue;
                    }else if (category_token.equals(MyStrings.PARAM_a())) {
                        diff = paramValue;
                    }
                }

                icon = accountDb.getIcon(code);
                date = accountDb.getDate(code);
                columnId = accountDb.getColumnId(code);

                accInfo = new AccI(ridBase,diff,columnId, title, desc, periodStr, murl,icon, date,beacon);
                accountInfoList.add(accInfo);

            } else {
                // When fn_11 gives null, the record is skipped after a short toast, so later
                // entries sit one index lower in accountInfoList than in dataList.
                Toast.makeText(context, R.string.err_jni1, Toast.LENGTH_SHORT).show();
                LogWrapper.log("AccM: arr is Null");
            }
        }
    }

    /**
     * Rebuilds the shared accountInfoList but keeps only records whose parsed title equals title_
     * exactly, and title_ must not be null. Returns null when the database holds no codes;
     * otherwise it returns the shared list itself, which may be empty.
     */
    public  List<AccI> getSameData(String title_) {
        AccI accInfo;

        String code = "";
        String info[];
        String pInfo[];
        String title="";
        String desc = "";
        String murl = "";
        String periodStr = "";
        String icon = "";
        String date = "";
        String beacon ="";
        String ridBase= "";
        String diff="";
        int columnId = -1;

        clearList();
        accountDb.getAllData(dataList);

        int dataCount = dataList.size();

        if (dataCount == 0) {
            return null;
        }

        for (int accountIndex = 0; accountIndex < dataCount; accountIndex++) {

            code = dataList.get(accountIndex);

            jniWrapper.fn_7(code);
            info = jniWrapper.fn_11(accountIndex);
            if (info != null) {
                title = ridBase= diff = desc = periodStr = murl =beacon= "";

                for (int tokenIndex = 0; tokenIndex < info.length; tokenIndex++) {

                    pInfo = info[tokenIndex].split("\\|");
                    String category_token = pInfo[0];

                    if(pInfo.length < 2) continue;

                    String paramValue = pInfo[1];
                    if (category_token.equals(MyStrings.PARAM_N())) {
                        title = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_D())) {
                        desc = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_m())) {
                        murl = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_P())) {
                        periodStr = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_B())) {
                        beacon = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_r())) {
                        ridBase = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_a())) {
                        diff = paramValue;
                    }
                }

                icon = accountDb.getIcon(code);
                date = accountDb.getDate(code);
                columnId = accountDb.getColumnId(code);

                // The database lookups above still run for records that this check then drops.
                if(title_.equals(title)) {
                    accInfo = new AccI(ridBase,diff,columnId, title, desc, periodStr, murl, icon, date,beacon);
                    accountInfoList.add(accInfo);
                }

            } else {
                Toast.makeText(context, R.string.err_jni1, Toast.LENGTH_SHORT).show();
                LogWrapper.log("AccM: arr is Null");
            }
        }

        return  accountInfoList;
    }

    /**
     * Does the same rebuild as refreshInfoList, but returns null for an empty database and the
     * shared accountInfoList otherwise.
     */
    public  List<AccI> getallData() {
        AccI accInfo;

        String code = "";
        String info[];
        String pInfo[];
        String title = "";
        String desc = "";
        String murl = "";
        String periodStr = "";
        String icon = "";
        String date = "";
        String beacon = "";
        String ridBase= "";
        String diff="";
        int columnId = -1;

        clearList();
        accountDb.getAllData(dataList);

        int dataCount = dataList.size();

        if (dataCount == 0) {
            return null;
        }

        for (int accountIndex = 0; accountIndex < dataCount; accountIndex++) {

            code = dataList.get(accountIndex);

            jniWrapper.fn_7(code);
            info = jniWrapper.fn_11(accountIndex);
            if (info != null) {
                title = ridBase =diff= desc = periodStr = murl =beacon = "";

                for (int tokenIndex = 0; tokenIndex < info.length; tokenIndex++) {

                    pInfo = info[tokenIndex].split("\\|");
                    String category_token = pInfo[0];

                    if(pInfo.length < 2) continue;

                    String paramValue = pInfo[1];
                    if (category_token.equals(MyStrings.PARAM_N())) {
                        title = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_D())) {
                        desc = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_m())) {
                        murl = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_P())) {
                        periodStr = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_B())) {
                        beacon = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_r())) {
                        ridBase = paramValue;
                    } else if (category_token.equals(MyStrings.PARAM_a())) {
                        diff = paramValue;
                    }
                }
                icon = accountDb.getIcon(code);
                date = accountDb.getDate(code);
                columnId = accountDb.getColumnId(code);

                accInfo = new AccI(ridBase,diff,columnId, title, desc, periodStr, murl, icon, date, beacon);
                accountInfoList.add(accInfo);


            } else {
                Toast.makeText(context, R.string.err_jni1, Toast.LENGTH_SHORT).show();
                LogWrapper.log("AccM: arr is Null");
            }
        }

        return  accountInfoList;
    }



    // Sequence Sync
    public Boolean seqSync(){


        // Starts true and turns false on any failed insert. The loop keeps going after a failure,
        // so the remaining accounts are still stored.
        Boolean bError = true;

        // delete all data
        accountDb.deleteAllAccounts();

        // The database was emptied just above and is refilled with one row per index up to the
        // wrapper's count.
        int size = jniWrapper.fn_6();

        Log.d("SGTEST", "Account Count: "+ size);

        for(int i=0; i<size; i++){
            String code = jniWrapper.fn_9(i);

            final int MAX_ICON = 7;
            // Icons cycle from 1 to 7: index 0 gives 1, index 6 gives 7 and index 7 gives 1 again;
            // the name is formatted with the default locale.
            int iconNumber= (i%MAX_ICON) + 1;
            final String iconName = String.format(Locale.getDefault(),MyStrings.DB_FORMAT_ICON(),iconNumber);


            if (accountDb.createAccount(code,iconName) < 0L) {
                LogWrapper.log("Pie Data Sync Error (Data-" + code + ")");
                bError = false;
            }
        }

        // accountInfoList is not rebuilt here, so it shows the old rows until refreshInfoList
        // runs.
        return bError;
    }


}
