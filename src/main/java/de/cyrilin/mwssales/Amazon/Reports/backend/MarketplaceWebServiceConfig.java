package de.cyrilin.mwssales.Amazon.Reports.backend;

/**
 * Mutable settings holder for the report client. Every setter has a chaining "with" twin that
 * returns this instance. The isSet methods do not share one rule: some always report true, some
 * test for null, and some test a sentinel or a value above zero.
 */
public class MarketplaceWebServiceConfig {

	/* Client configuration */

	/** The client configuration of connection timeout (in milliseconds). */
	private int connectionTimeout = 50000;
	
	/** The client configuration of socket timeout (in milliseconds). */
	private int socketTimeout = 50000;
	/** The client configuration of service version. */ 
	private String serviceVersion = "2009-01-01";

	/** The client configuration of service URL. */
	private String serviceURL = null;

	/** The client configuration of user agent. */
	private String userAgent = null;

	/** The client configuration of signature method. */
	private String signatureMethod = "HmacSHA256";

	/** The client configuration of proxy host. */
	private String proxyHost = null;

	/** The client configuration of proxy port. */
	private int proxyPort = -1;

	/** The client configuration of proxy username. */
	private String proxyUsername = null;

	/** The client configuration of proxy password. */
	private String proxyPassword = null;

	/** The client configuration of retry counts.
	 * 3 would be set as default.
	 */
	private int maxErrorRetry = 3;

	/** The client configuration of max limit on asynchronous calls. */
	private int maxAsyncThreads = 30;

	/** Max size of Pending Async calls that can be queued up.
	 * By default this is 10x the value of maxAsyncThreads */
	private int maxAsyncQueueSize = maxAsyncThreads * 10;
	
	/* End of client configuration */

	/** Gets the current version of service. */
    public String getServiceVersion() {
    	// There is no setter, so every instance reports the version from the field initialiser.
    	return serviceVersion;
	}
	
	/**
	 * Gets the client configuration of connection timeout for all client calls.
	 *
	 * @return The client configuration of connection timeout for all client calls.
	 */
	public int getConnectionTimeout() {
		// Milliseconds. The default of 50000 is 50 seconds.
		return connectionTimeout;
	}

	/**
	 * Sets the client configuration of connection timeout for all client calls.
	 *
	 * @param connectionTimeout The client configuration of connection timeout for all client calls.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		// Stored without a range check, so zero or negative values pass through unchanged.
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Sets the client configuration of connection timeout for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param connectionTimeout The client configuration of connection timeout for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withConnectionTimeout(int connectionTimeout) {
		// Goes through the plain setter, so a subclass override of setConnectionTimeout also
		// applies to the chained form.
		this.setConnectionTimeout(connectionTimeout);
		return this;
	}

	/**
     * Returns true if the connection timeout for all client calls has been set.
     *
     * @return true if the connection timeout for all client calls has been set.
     */
	public boolean isSetConnectionTimeout() {
		// Reports true whatever the value, because the field always holds a number (50000 by
		// default). It cannot tell a default apart from an explicit setting.
		return true;
	}
	
	/**
	 * Gets the client configuration of socket timeout for all client calls.
	 *
	 * @return The client configuration of socket timeout for all client calls.
	 */
	public int getSoTimeout() {
		// Milliseconds, with the same 50000 (50 second) default as the connection timeout.
		return socketTimeout;
	}
	
	/**
	 * Sets the client configuration of socket timeout for all client calls.
	 *
	 * @param socketTimeout The client configuration of socket timeout for all client calls.
	 */
	public void setSoTimeout(int socketTimeout) {
		// Stored without a range check.
		this.socketTimeout = socketTimeout;
	}
	
	/**
	 * Sets the client configuration of socket timeout for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param socketTimeout The client configuration of socket timeout for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withSoTimeout(int socketTimeout) {
		this.setSoTimeout(socketTimeout);
		return this;
	}

	/**
     * Returns true if the socket timeout for all client calls has been set.
     *
     * @return true if the socket timeout for all client calls has been set.
     */
	public boolean isSetSoTimeout() {
		// Always true, for the same reason as the connection timeout: a default value is always
		// present.
		return true;
	}

	/**
	 * Gets the client configuration of signature algorithm for all client calls.
	 *
	 * @return The client configuration of signature algorithm for all client calls.
	 */
	public String getSignatureMethod() {
		return signatureMethod;
	}

	/**
	 * Sets the client configuration of signature algorithm for all client calls.
	 *
	 * @param signatureMethod The client configuration of signature algorithm for all client calls.
	 */
	public void setSignatureMethod(String signatureMethod) {
		// Stored as given. Null or an unknown algorithm name is not rejected here.
		this.signatureMethod = signatureMethod;
	}

	/**
	 * Sets the client configuration of signature algorithm for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param signatureMethod The client configuration of signature algorithm for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withSignatureMethod(String signatureMethod) {
		this.setSignatureMethod(signatureMethod);
		return this;
	}

	/**
     * Returns true if the signature algorithm for all client calls has been set.
     *
     * @return true if the signature algorithm for all client calls has been set.
     */
	public boolean isSetSignatureMethod() {
		// Always true. The field starts as "HmacSHA256", and null passed to the setter is still
		// reported as set.
		return true;
	}
	/**
	 * Gets the client configuration of user agent in string format for all client calls.
	 *
	 * @return The client configuration of user agent in string format for all client calls.
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Sets the client configuration of user agent in string format for all client calls.
     * This is a method helper to product the user agent in the desired string format identifying your application.
     *
	 * @param applicationName
     *       The name of the application making the call. It should be a string with no
     *       spaces or special characters to allow parsing by the backend.
     * @param applicationVersion
     *       The version of the application making the call. It should be in a format of
     *       floating point numbers, such as 1.0.
     * @param programmingLanguage
     *       The programming language being used by the library (Ex: Java, ...)
     * @param additionalNameValuePairs
     *       Use this option to pass in any additional pairs of custom key and its value
     *       to be appended in UserAgent header with a desired semantics. You need to specify
     *       each custom key and its value next to each other. Otherwise, an exception
     *       will be thrown. Use this only when you understand its use for call backs to 
     *       identify your specific application making calls.
	 */
	public void setUserAgent(
        String applicationName,
        String applicationVersion,
        String programmingLanguage,
        String ... additionalNameValuePairs) {
        if (applicationName == null) {
            throw new IllegalArgumentException("applicationName cannot be NULL");
        }
        if (applicationVersion == null) {
            throw new IllegalArgumentException("applicationVersion cannot be NULL");
        }
        if (programmingLanguage == null) {
            throw new IllegalArgumentException("programmingLanguage cannot be NULL");
        }
        // An odd count means a name has no value, so the call is rejected before anything is
        // built. An explicit null array instead of varargs throws NullPointerException here.
        if (additionalNameValuePairs.length % 2 != 0) {
        	throw new IllegalArgumentException("there must be a matching value for every name you pass in");
        }
        // Example: ("App", "1.0", "Java", "Platform", "x") builds "App/1.0 (Language=Java;
        // Platform=x)". Names and values are appended unescaped. A null name or value is appended
        // as the text null.
        StringBuilder b = new StringBuilder();
        b.append(applicationName);
        b.append("/");
        b.append(applicationVersion);
        b.append(" (");
        b.append("Language=");
        b.append(programmingLanguage);
        for(int i = 0; i < additionalNameValuePairs.length; i += 2) {
            final String name = additionalNameValuePairs[i];
            final String value = additionalNameValuePairs[i+1];
            b.append("; ");
            b.append(name);
            b.append("=");
            b.append(value);
        }
        b.append(")");
        // Assigned only after every check has passed, so a rejected call leaves the previous user
        // agent in place.
        this.userAgent = b.toString();
	}

	/**
	 * Sets the client configuration of user agent in string format for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param applicationName
     *       The name of the application making the call.
	 * @param applicationVersion
     *       The version of the application making the call. It should be in a format of
     *       floating point numbers, such as 1.0.
	 * @param programmingLanguage
     *       The programming language being used by the library (Ex: Java, ...)
	 * @param additionalNameValuePairs
     *       Use this option to pass in any additional pairs of custom key and its value
     *       to be appended in UserAgent header with a desired semantics. You need to specify
     *       each custom key and its value next to each other. Otherwise, an exception
     *       will be thrown. Use this only when you understand its use for call backs to 
     *       identify your specific application making calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withUserAgent(
        String applicationName,
        String applicationVersion,
        String programmingLanguage,
        String ... additionalNameValuePairs) {
		// The same validation applies as in setUserAgent. On an exception nothing is returned and
		// the previous user agent stays.
		this.setUserAgent(applicationName, applicationVersion, programmingLanguage, additionalNameValuePairs);
		return this;
	}
	
	/**
     * Returns true if the client configuration of user agent in string format has been set.
     *
     * @return true if the client configuration of user agent in string format has been set.
     */
	public boolean isSetUserAgent() {
		// Null means unset. It stays null until setUserAgent or withUserAgent succeeds.
		return userAgent != null;
	}
	
	/**
	 * Gets the client configuration of service URL for all client calls.
	 *
	 * @return The client configuration of service URL for all client calls.
	 */
	public String getServiceURL() {
		return serviceURL;
	}

	/**
	 * Sets the client configuration of service URL for all client calls.
	 *
	 * @param serviceURL The client configuration of service URL for all client calls.
	 */
	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * Sets the client configuration of service URL for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param serviceURL The client configuration of service URL for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withServiceURL(String serviceURL) {
		this.setServiceURL(serviceURL);
		return this;
	}
	
	/**
     * Returns true if the client configuration of service URL has been set.
     *
     * @return true if the client configuration of service URL has been set.
     */
	public boolean isSetServiceURL() {
		// Null means unset. An empty string counts as set.
		return this.serviceURL != null;
	}
	
	/**
	 * Gets the client configuration of proxy host for all client calls.
	 *
	 * @return The client configuration of proxy host for all client calls.
	 */
	public String getProxyHost() {
		return proxyHost;
	}
	
	/**
	 * Sets the client configuration of proxy host for all client calls.
	 *
	 * @param proxyHost The client configuration of proxy host for all client calls.
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * Sets the client configuration of proxy host for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param proxyHost The client configuration of proxy host for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withProxyHost(String proxyHost) {
		this.setProxyHost(proxyHost);
		return this;
	}
	
	/**
     * Returns true if the client configuration of proxy host has been set.
     *
     * @return true if the client configuration of proxy host has been set.
     */
    public boolean isSetProxyHost() {
    	// Null means unset. An empty string counts as set.
    	return this.proxyHost != null;
    }
    
	/**
	 * Gets the client configuration of proxy port for all client calls.
	 *
	 * @return The client configuration of proxy port for all client calls.
	 */
    public int getProxyPort() {
    	return proxyPort;
    }
    
    /**
	 * Sets the client configuration of proxy port for all client calls.
	 *
	 * @param proxyPort The client configuration of proxy port for all client calls.
	 */
    public void setProxyPort(int proxyPort) {
    	this.proxyPort = proxyPort;
    }
    
	/**
	 * Sets the client configuration of proxy port for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param proxyPort The client configuration of proxy port for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
    public MarketplaceWebServiceConfig withProxyPort(int proxyPort) {
    	this.setProxyPort(proxyPort);
    	return this;
    }
    
    /**
     * Returns true if the client configuration of proxy port has been set.
     *
     * @return true if the client configuration of proxy port has been set.
     */
    public boolean isSetProxyPort() {
    	// -1 is the "unset" sentinel, matching the field default. Setting the port back to -1
    	// marks it unset again, while 0 or any other value counts as set.
    	return this.proxyPort != -1;
    }
    
    /**
	 * Gets the client configuration of proxy username for all client calls.
	 *
	 * @return The client configuration of proxy username for all client calls.
	 */
    public String getProxyUsername() {
    	return proxyUsername;
    }
    
    /**
	 * Sets the client configuration of proxy username for all client calls.
	 *
	 * @param proxyUsername The client configuration of proxy username for all client calls.
	 */
    public void setProxyUsername(String proxyUsername) {
    	this.proxyUsername = proxyUsername;
    }
    
	/**
	 * Sets the client configuration of proxy username for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param proxyUsername The client configuration of proxy username for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
    public MarketplaceWebServiceConfig withProxyUsername(String proxyUsername) {
    	this.setProxyUsername(proxyUsername);
    	return this;
    }
    
    /**
     * Returns true if the client configuration of proxy username has been set.
     *
     * @return true if the client configuration of proxy username has been set.
     */
    public boolean isSetProxyUsername() {
    	// Null means unset. An empty string counts as set.
    	return this.proxyUsername != null;
    }

    /**
	 * Gets the client configuration of proxy password for all client calls.
	 *
	 * @return The client configuration of proxy password for all client calls.
	 */
    public String getProxyPassword() {
    	return proxyPassword;
    }
    
    /**
	 * Sets the client configuration of proxy password for all client calls.
	 *
	 * @param proxyPassword The client configuration of proxy password for all client calls.
	 */
    public void setProxyPassword(String proxyPassword) {
    	this.proxyPassword = proxyPassword;
    }
    
	/**
	 * Sets the client configuration of proxy password for all client calls
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param proxyPassword The client configuration of proxy password for all client calls.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
    public MarketplaceWebServiceConfig withProxyPassword(String proxyPassword) {
    	this.setProxyPassword(proxyPassword);
    	return this;
    }
    
    /**
     * Returns true if the client configuration of proxy password has been set.
     *
     * @return true if the client configuration of proxy password has been set.
     */
    public boolean isSetProxyPassword() {
    	// Null means unset. An empty string counts as set.
    	return this.proxyPassword != null;
    }
    
	/**
	 * Gets the client configuration of retry counts for all client calls
     * in case of exceptions or related errors.
	 *
	 * @return The client configuration of error retry counts for all client calls.
	 */
	public int getMaxErrorRetry() {
		return maxErrorRetry;
	}

	/**
	 * Sets the client configuration of retry counts for all client calls
     * in case of exceptions or related errors.
	 *
	 * @param maxErrorRetry The client configuration of retry counts for all client calls.
	 */
	public void setMaxErrorRetry(int maxErrorRetry) {
		this.maxErrorRetry = maxErrorRetry;
	}

	/**
     * Sets the client configuration of retry counts for all client calls
     * in case of exceptions or related errors and returns a reference to 
     * this config instance.
     * This enables method chaining to set other properties.
     *
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
     */
    public MarketplaceWebServiceConfig withMaxErrorRetry(int maxErrorRetry) {
        this.setMaxErrorRetry(maxErrorRetry);
        return this;
    }
    
    /**
     * Returns true if the client configuration of the error retry counts
     * for all client calls is greater than zero.
     *
     * @return true if the client configuration of retry counts for all client calls
     * is greater than zero.
     */
    public boolean isSetMaxErrorRetry() {
        // Zero or a negative count reports as not set, even though the value is stored as given.
        return maxErrorRetry > 0;
    }
    
	/**
	 * Gets the client configuration of max limit on the total number of asynchronous calls
     * that can be made through this client.
	 *
	 * @return The client configuration of max limit on the total number of asynchronous calls
     * that can be made through this client.
	 */
	public int getMaxAsyncThreads() {
		return maxAsyncThreads;
	}

	/**
     * Sets the client configuration of max limit on the total number of asynchronous 
     * calls that can be made through this client.
     *
	 * @param maxAsyncThreads The client configuration of the max limit on the total
     * number of asynchronous calls that can be made through this client.
	 */
	public void setMaxAsyncThreads(int maxAsyncThreads) {
		// Changing the thread limit does not change the queue size. maxAsyncQueueSize is computed
		// only once, at field initialisation, from the default of 30 (30 * 10 = 300). Call
		// setMaxAsyncQueueSize as well if the two should stay in proportion.
		this.maxAsyncThreads = maxAsyncThreads;
	}

	/**
	 * Sets the client configuration of max limit on the total number of asynchronous 
     * calls that can be made through this client
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
	 * @param maxAsyncThreads The client configuration of the max limit on the total 
     * number of asynchronous calls that can be made through this client.
     * 
     * @return A reference to this updated config object, so that method calls can be chained
     *         together.
	 */
	public MarketplaceWebServiceConfig withMaxAsyncThreads(int maxAsyncThreads) {
		this.setMaxAsyncThreads(maxAsyncThreads);
		return this;
	}

	/**
     * Returns true if the client configuration of max limit on the total number of 
     * asynchronous calls that can be made through this client is greater than zero.
     *
     * @return true if the client configuration of max limit on the total number of 
     * asynchronous calls that can be made through this client is greater than zero.
     */
	public boolean isSetMaxAsyncThreads() {
		// Zero or negative reports as not set. The stored value is never adjusted.
		return maxAsyncThreads > 0;
	}
    
    /**
     * Returns max size of pending Asynchronous calls that can be made.
     * Value returned defines number of Async calls that can be queued up, before
     * caller is blocked to submit a new call. 
     *
     * @return maximum number of asynchronous calls that are pending completion.
     */
    public int getMaxAsyncQueueSize() {
        return maxAsyncQueueSize;
    }

    /**
     * Evaluates if the value for async pending calls is greater than zero.
     *
     * @return true if the value for async pending calls is greater than zero, false otherwise.
     */
    public boolean isSetMaxAsyncQueueSize() {
        // Same rule as the other limits: only a value above zero counts as set.
        return maxAsyncQueueSize > 0;
    }

    /**
     * Sets the maximum number of asynchronous calls that can remain pending
     * before blocking new call submission. Default value is 10x the default
     * maximum asynchronous thread count.
     *
     * @param size Maximum number of asynchronous calls that can remain pending
     * before blocking new call submission.
     */
    public void setMaxAsyncQueueSize(int size) {
        // Accepted as given, with no link to maxAsyncThreads and no range check. A value of zero
        // or below makes isSetMaxAsyncQueueSize report false.
        this.maxAsyncQueueSize = size;
    }

    /**
     * Sets the maximum number of asynchronous calls that can remain pending
     * before blocking new call submission. Default value is 10x the default
     * maximum asynchronous thread count,
     * and returns a reference to this config instance.
     * This enables method chaining to set other properties.
     *
     * @param size Maximum number of asynchronous calls that can remain pending
     * before blocking new call submission.
     *
     * @return A reference to this updated config object, so that method calls
     *         can be chained together.
     */
    public MarketplaceWebServiceConfig withMaxAsyncQueueSize(int size) {
        setMaxAsyncQueueSize(size);
        return this;
    }
}
