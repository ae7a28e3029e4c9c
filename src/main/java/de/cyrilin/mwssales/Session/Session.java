/*
 * Holds the logged-in user's session data and saves the whole object as one file, session.dat, in
 * a "session" folder under the application's default folder, using SecretObjectReadWrite. The
 * constructor marks the user logged in, sets a local expiry 90 days after login, removes any
 * earlier file and writes the new session. logged() checks that expiry and logs out once it has
 * passed. Setters change only the in-memory object, so callers must call write() afterwards to
 * persist a change. The static helpers also build payment and cache file paths in the same folder,
 * and write and load are synchronized on the class.
 */
package de.cyrilin.mwssales.Session;

import android.os.Environment;
import android.util.Log;

import de.cyrilin.mwssales.Common.CountryXMLReader;
import de.cyrilin.mwssales.Common.Random;
import de.cyrilin.mwssales.Common.SecretObjectReadWrite;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Session implements Serializable
{	
    public static final String SESSION_TAG = "SESSION";
    
	private String name = null;
    private Boolean logged = false;
    private Date loginDate = null;
    private Date logoutDate = null;
    /**
     * Computed here from loginDate plus DAYS_TO_EXPIRE and checked by logged(); separate from
     * expireDate, a string the account tasks copy from a service response.
     */
    private Date expireDateForSession = null;
    private String currency = null;
    private String country = null;
    private String expireDate = null;
    private String type = null;
    private String password = null;
    private String uid = null;
    /**
     * Starts true, but the constructor overwrites it with its isExpired argument; getExpire and
     * isExpired both return this same value.
     */
    private Boolean expire = true;
    private int counter = 0;
    private static final int EXPIRE_COUNTER = 100;
    private static final int DAYS_TO_EXPIRE = 90;
    
    /**
     * loginDate must be set before setExpireSessionDate, which skips the calculation when it is
     * null. The old file is deleted before write so a stale session cannot survive if the new
     * write fails.
     */
    public Session(String user, String Uid, String pass, String country, String expireDate, Boolean isExpired)
    {
        this.name = user;
        this.logged = true;
        this.loginDate = new Date();
        this.expireDate = expireDate;
        this.password = pass;
        this.uid = Uid;
        this.expire = isExpired;
        this.counter = 0;
        this.logoutDate = null;
        setCountry(country);
        setExpireSessionDate();
        deleteSessionFile();
        
        write(this);
    }
    
    private void resetCounter()
    {
        this.counter = 0;
    }
    
    /**
     * Saves on every call. With counter starting at 0, calls 1 to 100 raise it to 100; call 101
     * finds 100 >= EXPIRE_COUNTER, resets to 0, saves and throws, so the next call succeeds again
     * with counter 1.
     */
    public void addCounter() throws IllegalAccessException
    {
    	if (this.counter >= EXPIRE_COUNTER)
    	{
    		resetCounter();
    		write(this);
    		throw new IllegalAccessException("MobileSellerServices");
    	}
    	this.counter = this.counter + 1;
    	write(this);
    }
    
    /**
     * Like the other setters, this does not save; GetExpireDateAsync calls Session.write after
     * setting it.
     */
    public void setExpire(Boolean isExpired)
    {
    	this.expire = isExpired;
    }
    
    public Boolean getExpire()
    {
    	return this.expire;
    }
    
    public void setUid(String Uid)
    {
    	this.uid = Uid;
    }
    
    public String getUid()
    {
    	return this.uid;
    }
    
    public void setPassword(String password)
    {
    	this.password = password;
    }
    
    public String getPassword()
    {
    	return this.password;
    }
    
    public String getLoginTime()
    {
        return TimeTools.dateAndTimeFormat(this.loginDate);
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public void setExpireDate(String expireDate)
    {
        this.expireDate = expireDate;
    }
    
    public String getExpireDate()
    {
        return this.expireDate;
    }
    
    public Boolean isExpired()
    {
        return this.expire;
    }
    
    /**
     * Currency is looked up again from the country on every call, replacing any value set earlier
     * through setCurrency.
     */
    public void setCountry(String country)
    {
        this.country = country;
        this.currency = CountryXMLReader.getCurrency(country);
    }
    
    public String getCountry()
    {
        return this.country;
    }
    
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }
    
    public String getCurrency()
    {
        return this.currency;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    /**
     * A login on day 0 stays logged in until day 90 has passed. If expireDateForSession is null,
     * getTime throws and the catch also logs out. Once logged out, the flag stays false.
     */
    public Boolean logged()
    {
        try
        {
            long now = new Date().getTime();
            long expiry = this.expireDateForSession.getTime();
            if (now > expiry)
            {
                logout();
            }
        }
        catch (Exception e)
        {
            logout();
            Log.e("Session", ""+e.getMessage());
        }
        
        return this.logged;
    }
    
    /**
     * Clears only the in-memory flag and deletes the file without rewriting it, so a later load()
     * finds no file and returns null.
     */
    public void logout()
    {
        this.logged = false;
        this.deleteSessionFile();
    }
    
    private void setExpireSessionDate()
    {
        if (this.loginDate != null)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(this.loginDate);
            cal.add(Calendar.DAY_OF_MONTH, DAYS_TO_EXPIRE);
            
            this.expireDateForSession = cal.getTime();
        }
    }
    
    public synchronized static void write(Session session)
    {
        try
        {
            SecretObjectReadWrite sfHelper = new SecretObjectReadWrite(getFilename());
            sfHelper.writeObject(session);
        }
        catch (Exception e)
        {
            Log.d("Session", "" + e.getMessage());
        }
    }
    
    /**
     * Returns null when the file is missing, cannot be read, or holds something other than a
     * Session, because the cast failure is also swallowed.
     */
    public synchronized static Session load()
    {
        Session ret = null;
        try
        {
            SecretObjectReadWrite sfHelper = new SecretObjectReadWrite(getFilename());
            Object tmp = sfHelper.loadObject();
            ret = (Session) tmp;
        }
        catch (Exception e)
        {
        }
        
        return ret;
    }
    
    public static String getPaymentFilename()
    {
    	// A new random name on every call, so each payment file is separate.
    	String filename = "c" + Random.UUID() + ".dat";
        return getTempFolder() + File.separator + filename;
    }
    
    public static String getCacheFilename(String path)
    {
        // The path argument is used as given, so the same argument always maps to the same cache
        // file.
        String filename = "cache_" + path + ".dat";
        return getTempFolder() + File.separator + filename;
    }
    
    public static void deleteSessionFile()
    {
        try
        {
            File file = new File(getFilename());
            file.delete();
        }
        catch (Exception e)
        {
            Log.d("Session", "" + e.getMessage());
        }
    }
    
    private static String getFilename()
    {
        return getTempFolder() + File.separator + "session.dat";
    }
    
    private static String getTempFolder()
    {
        String root = "";
        
        // Folder wechseln
        root = MWSSalesApplication.getSharedInstance().getDefaultFolder();
        root = root + File.separator + "session";
        
        
        File myNewFolder = new File(root);
        boolean mainfolderexist = myNewFolder.exists();
        if(!mainfolderexist)
        {
            try
            {
                // The folder is created only if external storage reports it is writable. The path
                // is returned either way, and any failure in a later write is caught and logged
                // there.
                if(Environment.getExternalStorageDirectory().canWrite())
                {
                    myNewFolder.mkdirs();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return root;
    }
}
