package com.brilabex.common.utils;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.ContentTypeException;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * HttpUtilities
 *
 */
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public final class HttpUtilities {
	private static final String COOKIES_PROPERTY = "_cookies";
	private static final String HEADERS = "headers";
	private static final String ACCEPT_HEADER = "Accept";
	private static final Logger _logger = LoggerFactory.getLogger(HttpUtilities.class);
	public static final String RESPONSE_STATUS = "responseStatus";
	public static final String RESPONSE_HEADERS = "responseHeaders";
	public static final String REASON_PHRASE = "reasonPhrase";
	public static final String STATUS_CODE = "statusCode";
	public static final String PROTOCOL_VERSION = "protocolVersion";

	/**
	 * Private Constructor
	 */
	private HttpUtilities() {
	}

	/**
	 * Enables Preemptive Authentication Approach
	 *
	 * @param context
	 * @param rawURL
	 * @throws MalformedURLException
	 */
	public static void enablePremptiveAuthentication(HttpClientContext context, String rawURL) throws MalformedURLException {
		URL url = new URL(rawURL);
		HttpHost targetHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());

		// Create AuthCache instance
		AuthCache authCache = new BasicAuthCache();

		// Generate BASIC scheme object and add it to the local auth cache
		BasicScheme basicAuth = new BasicScheme();
		authCache.put(targetHost, basicAuth);

		// Add AuthCache to the execution context
		context.setAuthCache(authCache);
	}

	/**
	 * Creates Apache HttpClientContext
	 *
	 * @return Apache HttpClientContext object
	 */
	public static HttpClientContext createClientContext() {
		// Create a local instance of cookie store
		HttpClientContext context = HttpClientContext.create();
		CookieStore cookieStore = new BasicCookieStore();
		context.setCookieStore(cookieStore);
		return context;
	}

	/**
	 * Creates Apache HttpClient instance
	 *
	 * @param username
	 * @param password
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return The HttpClient instance
	 * @deprecated As of release 8.4, replaced by
	 *             {@link #createHttpClient(String username, byte[] password, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM,
	 *             String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme)}
	 */
	@Deprecated
	@BrilabexExtensionApiMethod(since = { 6, 6 }, deprecatedSince = { 8, 4 })
	public static CloseableHttpClient createHttpClient(String username, String password, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation,
			String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) {
		_logger.warn(
				"Service \"createHttpClient(String username, String password, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme)\" has been deprecated, "
						+ "please use Service \"createHttpClient(String username, byte[] password, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme)\" instead");
		return createHttpClient(username, StringUtilities.stringToByteArray(password), ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort,
				proxyScheme, null);
	}

	/**
	 * Creates Apache HttpClient instance
	 *
	 * @param username
	 * @param password
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return The HttpClient instance
	 */
	public static CloseableHttpClient createHttpClient(String username, byte[] password, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation,
			String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, SSLContext sslContext) {
		try {

            if (timeout == null){
                timeout = 60.0;
            }

            if (ignoreSSLErrors == null){
                ignoreSSLErrors = false;
            }

			if (proxyScheme == null) {
				proxyScheme = "http";
			}

            // timeout is in seconds
            int httpTimeout =  timeout.intValue()* 1000;

            HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			RequestConfig.Builder requestConfigBuilder = RequestConfig.custom().setConnectTimeout(httpTimeout)
					.setSocketTimeout(httpTimeout).setCookieSpec(CookieSpecs.STANDARD);
			SocketConfig socketConfig = SocketConfig.custom().setSoKeepAlive(true).build();
			clientBuilder.setDefaultSocketConfig(socketConfig);

            if (useProxy == null) {
                useProxy = false;
            }

            if (useProxy && StringUtilities.isNonEmpty(proxyHost) && proxyPort != null) {
				HttpHost proxy = new HttpHost(proxyHost, proxyPort, proxyScheme);
				requestConfigBuilder.setProxy(proxy);
			}

			RequestConfig requestConfig = requestConfigBuilder.build();
			clientBuilder.setDefaultRequestConfig(requestConfig);

			// ssl context
            if (sslContext == null && ignoreSSLErrors) {
				sslContext = createSslContext(null, null, null, null, ignoreSSLErrors);
			}

            if (sslContext != null) {
				SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext,
						ignoreSSLErrors ? new DefaultHostnameVerifier() : null);
                clientBuilder.setSSLSocketFactory(sslConnectionFactory);
			}
			// authentication
			if ((username != null) && (password != null)) {
				CredentialsProvider provider = new BasicCredentialsProvider();
				if (useNTLM != null && useNTLM) {
					if (workstation == null)
						workstation = "";
					if (domain == null)
						domain = "";
					provider.setCredentials(AuthScope.ANY,
							new NTCredentials(username, StringUtilities.byteArrayToString(password), workstation, domain));
				} else {
					provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, StringUtilities.byteArrayToString(password)));
				}
				clientBuilder.setDefaultCredentialsProvider(provider);
			}

			// build HTTP CLIENT
            return clientBuilder.build();
		} catch (Exception eError) {
            throw new RuntimeException(eError);
        }
	}


    /**
     * Creates Apache HttpClient instance
     *
     * @param username
     * @param password
     * @param ignoreSSLErrors
     * @param timeout
     * @param useNTLM
     * @param workstation
     * @param domain
     * @param useProxy
     * @param proxyHost
     * @param proxyPort
     * @param proxyScheme
     * @return The HttpClient instance
     */
    @BrilabexExtensionApiMethod( since = { 8, 4 })
    public static CloseableHttpClient createHttpClient(String username, byte[] password, Boolean ignoreSSLErrors,Double timeout, Boolean useNTLM, String workstation,
    String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme){
        return createHttpClient(username,password,ignoreSSLErrors,timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme,null);

    }


    /**
     * Creates an ssl context based on the supplied key and trust stores
     * @param keyStorePath
     * @param keyStorePassword
     * @param trustStorePath
     * @param trustStorePassword
     * @param ignoreSSLErrors
     * @return
     */
    public static SSLContext createSslContext(String keyStorePath, String keyStorePassword, String trustStorePath,
                                            String trustStorePassword, Boolean ignoreSSLErrors) throws Exception {
        SSLContextBuilder sslBuilder = createSslContextBuilder(ignoreSSLErrors, keyStorePath,
                keyStorePassword, trustStorePath, trustStorePassword);
        return (sslBuilder != null ? sslBuilder.build() : null);
    }

    private static SSLContextBuilder createSslContextBuilder(final Boolean ignoreSSLErrors, final String keyStorePath,
                                                  final String keyStorePassword,
                                                  final String trustStorePath,
                                                  final String trustStorePassword) throws Exception {
        SSLContextBuilder sslBuilder = null;
        KeyStore keystore = getKeyStore(keyStorePath, keyStorePassword);
        KeyStore truststore =getKeyStore( trustStorePath, trustStorePassword);

        if ((keystore != null) || (truststore != null) || (ignoreSSLErrors != null && ignoreSSLErrors)) {
            sslBuilder = new SSLContextBuilder();
            if (keystore != null) {
                sslBuilder.loadKeyMaterial(keystore, keyStorePassword.toCharArray());
            }
            sslBuilder.loadTrustMaterial(truststore,
                    (ignoreSSLErrors != null && ignoreSSLErrors) ? new TrustSelfSignedStrategy() : null);
        }
        return sslBuilder;
    }
    private static KeyStore getKeyStore( String keyStorePath, String keyStorePassword) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore  keystore = null;
        // load keystore/truststore
        if (!StringUtilities.isBlank(keyStorePath)) {
            File keyStoreFile = new File(keyStorePath);
            keystore = loadKeyStore(keyStoreFile, (keyStorePassword != null ? keyStorePassword.toCharArray() : null));
        }
        return keystore;
    }

    private static KeyStore loadKeyStore(File keystoreFile, char[] keystorePwd)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        if (keystoreFile == null) {
            return null;
        }

        // type of keystore
        KeyStore keystore = KeyStore.getInstance("JKS");
        // create input stream
        InputStream is = null;
        try {
            is = new FileInputStream(keystoreFile);
            // Loading a null-InputStream will create an empty keystore.
            // By giving a null password, we can't check the integrity
            // of the keystore but can still use it.
            keystore.load(is,keystorePwd);
        } finally {

           closeQuietly(is);
        }
        return keystore;
    }

    private static void closeQuietly(InputStream closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            _logger.error("ERROR Closing InputStream - {}", ioe.getMessage());
        }
    }

	/**
	 * @param headers
	 */
	private static void logErrorIfHeaderIsMalformed(JSONObject headers) {
		if ((headers != null) && (headers.length() == 0)) {
			_logger.error("Error constructing headers JSONObject");
		}
	}

	/**
	 * Gets cookies from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return Cookies string
	 */
	public static String GetCookies(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation,
			String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {

		HttpGet get = new HttpGet(url);

		// create the http client
		try (CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort,
				proxyScheme)) {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> it = headers.keys();
				while (it.hasNext()) {
					String headerName = it.next();
					String headerValue = headers.get(headerName).toString();
					get.addHeader(headerName, headerValue);
				}
			}

			HttpClientContext context = createClientContext();

			enablePremptiveAuthentication(context,url);

			// Create a local instance of cookie store
			CookieStore cookieStore = new BasicCookieStore();

			// Bind custom cookie store to the local context
			context.setCookieStore(cookieStore);

			// perform the request
			try (CloseableHttpResponse response = client.execute(get, context)) {
				checkIfValidResource(response, url);
				return cookiesToString(context.getCookieStore().getCookies());
			}
		} finally {
			try {
				get.reset();
			} catch (Exception eRelease) {
				_logger.info("GetCookies ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage());
			}
		}
	}

	/**
	 * Delete the result from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return Result of the deletion
	 */
	public static JSONObject Delete(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return Delete(url, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * Delete the result from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatus
	 * @return Result of the deletion (includes response status if includeRespStatus value is set to true)
	 */
	public static JSONObject Delete(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatus) throws Exception {
		HttpDelete delete = new HttpDelete(url);
		JSONObject json = JSONUtilities.createJSON();

		// create the http client
		try (CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort,
				proxyScheme)) {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> it = headers.keys();
				while (it.hasNext()) {
					String headerName = it.next();
					String headerValue = headers.get(headerName).toString();
					delete.addHeader(headerName, headerValue);
				}
			}

			HttpClientContext context = createClientContext();

			enablePremptiveAuthentication(context,url);

			// perform the request
			try (CloseableHttpResponse response = client.execute(delete, context)) {
				if (withCookies) {
					String result = response.getEntity() != null ? StringUtilities.readFromStream(response.getEntity().getContent(), true) : "";
					json = JSONUtilities.readJSON(result);
					json.put("result", result);
					json.put("headers", "");

					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					json.put(COOKIES_PROPERTY, cookieResult);
				}

				if (headers != null) {
					json.put(HEADERS, headers);
				}
				if (includeRespStatus != null && includeRespStatus) {
					addResponseStatus(json, response);
				}
			}
		} finally {
			try {
				delete.reset();
			} catch (Exception eRelease) {
				_logger.info("Delete ERROR, exception caught resetting HttpDelete: {}", eRelease.getMessage());
			}
		}
		return json;
	}

	/**
	 * Loads XML document from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return The XML document
	 */
	public static Document LoadXML(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return LoadXML(url, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * Loads XML document from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return The XML document (includes response status and headers if includeRespStatusAndHeaders value is set to true)
	 */
	public static Document LoadXML(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders) throws Exception {
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		Document doc = null;
		HttpGet get = new HttpGet(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					get.addHeader(headerName, headerValue);
				}
			}
			get.addHeader(ACCEPT_HEADER, "text/xml");
			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(get, context);
			checkIfValidResource(response, url);
			checkIfValidContentType(response, "xml");
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					doc = XMLUtilities.createDocument();
				} else {
					DocumentBuilder dBuilder = XMLUtilities.createDocumentBuilder();
					dBuilder.setEntityResolver(new GenericEntityResolver());
					String responseXml = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					try {
						doc = dBuilder.parse(new ByteArrayInputStream(responseXml.getBytes(Charset.forName("UTF-8"))));
						doc.getDocumentElement().setAttribute(HEADERS, headersToString(headers));
					} catch (SAXException e) {
						// get the response as a plain text
						doc = dBuilder.newDocument();
						Node item = doc.createElement("message");
						item.setTextContent(responseXml);
						doc.appendChild(item);
					}
				}
				if (withCookies && doc.getDocumentElement() != null) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					doc.getDocumentElement().setAttribute(COOKIES_PROPERTY, cookieResult);
				}
				doc = responseStatusAndHeadersToXML(doc, includeRespStatusAndHeaders, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				get.reset();
			} catch (Exception eRelease) {
				_logger.info("LoadXML ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage());
			}
			client.close();
		}
		return doc;
	}

	/**
	 * Gets text result from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
     * @param appendHeader
	 * @return The result which in a String format
	 */
	public static String LoadText(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, boolean appendHeader) throws Exception {
		return LoadText(url, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, appendHeader, false);
	}

	/**
	 * Gets text result from server
	 *
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
     * @param appendHeader
	 * @param includeRespStatusAndHeaders
	 * @return The result which in a String format and includes
	 * response status/headers as suffix of the String if includeRespStatusAndHeaders value is set to true
	 */
	public static String LoadText(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, boolean appendHeader,
			boolean includeRespStatusAndHeaders) throws Exception {
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpGet get = new HttpGet(url);
		String result = "";
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					get.addHeader(headerName, headerValue);
				}
			}
			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(get, context);
			checkIfValidResource(response, url);
            checkIfValidContentType(response, "text");
            try {
				result = response.getEntity() != null ? StringUtilities.readFromStream(response.getEntity().getContent(), true) : "";
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					result = cookieResult + ";" + result;
				}
				if (headers != null && appendHeader) {
					result += ";" + headersToString(headers);
				}
				result = responseStatusAndHeadersToString(result, includeRespStatusAndHeaders, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				get.reset();
			} catch (Exception eRelease) {
				_logger.info("LoadText ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
     * Load file from server
     *
     * @param url
     * @param username
     * @param password
     * @param headers
     * @param ignoreSSLErrors
     * @param timeout
     * @param useNTLM
     * @param workstation
     * @param domain
     * @param useProxy
     * @param proxyHost
     * @param proxyPort
     * @param proxyScheme
     * @return Bytes of file
     */
	public static byte[] LoadBinary(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation,
			String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpGet get = new HttpGet(url);
		byte[] result = new byte[0];
		try {
			// add headers
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					get.addHeader(headerName, headerValue);
				}
			}
			// get response
			CloseableHttpResponse response = client.execute(get);
			checkIfValidResource(response, url);
			try {
				result = response.getEntity() != null ? StreamUtilities.readStreamToByteArray(response.getEntity().getContent()) : new byte[0];
			} finally {
				response.close();
			}
		} finally {
			try {
				get.reset();
			} catch (Exception eRelease) {
				_logger.info("LoadBinary ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @return
	 */
	public static JSONObject LoadJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout)
			throws Exception {

		return LoadJSON(url, username, password, headers, ignoreSSLErrors, withCookies, timeout, null, null, null, null, null, null, null);
	}

	/**
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static JSONObject LoadJSON(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return LoadJSON(url, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static JSONObject LoadJSON(String url, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders) throws Exception {
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpGet get = new HttpGet(url);
		JSONObject json = null;
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					get.addHeader(headerName, headerValue);
				}
			}

			get.addHeader(ACCEPT_HEADER, "application/json");
			HttpClientContext context = createClientContext();

			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(get, context);
			checkIfValidResource(response, url);
			checkIfValidContentType(response, "json");
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					json = JSONUtilities.createJSON();
				} else {
					String result = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					json = JSONUtilities.readJSON(result);
				}
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					json.put(COOKIES_PROPERTY, cookieResult);
				}
				if (headers != null) {
					json.put(HEADERS, headers);
				} else {
					json.put(HEADERS, "");
				}

				if (includeRespStatusAndHeaders != null && includeRespStatusAndHeaders) {
					addResponseStatus(json, response);
					addResponseHeaders(json, response);
				}
			} finally {
				response.close();
			}
		} finally {
			try {
				get.reset();
			} catch (Exception eRelease) {
				_logger.info("LoadJSON ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage());
			}
			client.close();
		}
		return json;
	}

	/**
	 * @param url
	 * @param content
	 * @param contentType
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static String PostText(String url, String content, String contentType, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies,
			Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return PostText(url, content, contentType, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param content
	 * @param contentType
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static String PostText(String url, String content, String contentType, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies,
			Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme,
			Boolean includeRespStatusAndHeaders) throws Exception {
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		if (StringUtilities.isNullOrEmpty(contentType)) {
			contentType = "text/plain";
		}
		HttpPost post = new HttpPost(url);
		String result = new String();
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					post.addHeader(headerName, headerValue);
				}
			}
			if (content != null) {
				post.setEntity(new StringEntity(content, ContentType.create(contentType, RESTAPIConstants.getUTF8Charset())));
			}
			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(post, context);

			try {
				result = response.getEntity() != null ? StringUtilities.readFromStream(response.getEntity().getContent(), true) : "";
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					result = cookieResult + "^" + result;
				}
				if (headers != null) {
					result = result + "^" + headersToString(headers);
				}
				result = responseStatusAndHeadersToString(result, includeRespStatusAndHeaders, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				post.reset();
			} catch (Exception eRelease) {
				_logger.info("PostText ERROR, exception caught resetting HttpPatch: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param doc
	 * @param includeRespStatusAndHeaders
	 * @param response
	 * @return
	 */
	private static Document responseStatusAndHeadersToXML(Document doc, Boolean includeRespStatusAndHeaders, CloseableHttpResponse response) {
		if (includeRespStatusAndHeaders != null && includeRespStatusAndHeaders && doc.getDocumentElement() != null) {
			doc.getDocumentElement().setAttribute(RESPONSE_STATUS, responseStatusToString(response));
			doc.getDocumentElement().setAttribute(RESPONSE_HEADERS, responseHeadersToString(response));
		}
		return doc;
	}

	/**
	 * @param result
	 * @param includeRespStatusAndHeaders
	 * @param response
	 * @return
	 */
	private static String responseStatusAndHeadersToString(String result, Boolean includeRespStatusAndHeaders, CloseableHttpResponse response) {
		if (includeRespStatusAndHeaders != null && includeRespStatusAndHeaders) {
			result += "^ ResponseStatus = { " + responseStatusToString(response) + " }";
			result += "^ ResponseHeaders = { " + responseHeadersToString(response) + " }";
		}
		return result;
	}

	/**
	 * @param response
	 * @return
	 */
	private static String responseStatusToString(CloseableHttpResponse response) {
		StringBuilder responseStatus = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();

		buildResponseStatusStringMessage(PROTOCOL_VERSION, String.valueOf(statusLine.getProtocolVersion()), responseStatus, false);
		buildResponseStatusStringMessage(STATUS_CODE, String.valueOf(statusLine.getStatusCode()), responseStatus, false);
		buildResponseStatusStringMessage(REASON_PHRASE, String.valueOf(statusLine.getReasonPhrase()), responseStatus, true);

		return responseStatus.toString();
	}

	/**
	 * @param key
	 * @param value
	 * @param responseStatus
	 * @param isLast
	 */
	private static void buildResponseStatusStringMessage(String key, String value, StringBuilder responseStatus, boolean isLast) {
		responseStatus.append(key);
		responseStatus.append("=");
		if (StringUtilities.isNullOrEmpty(value)) {
			responseStatus.append(JSONObject.NULL);
		} else {
			responseStatus.append(value);
		}
		if (!isLast) {
			responseStatus.append(":");
		}
	}

	/**
	 * @param response
	 * @return
	 */
	private static String responseHeadersToString(CloseableHttpResponse response) {
		StringBuilder respHeaders = new StringBuilder();
		Header[] resHeaders = response.getAllHeaders();
		String value = "";
		for (Header resHeader : resHeaders) {
			if (respHeaders.length() > 0) {
				respHeaders.append(":");
			}
			respHeaders.append(resHeader.getName());
			respHeaders.append("=");
			value = resHeader.getValue();
			if (StringUtilities.isNullOrEmpty(value)) {
				respHeaders.append(JSONObject.NULL);
			} else {
				respHeaders.append(value);
			}
		}
		return respHeaders.toString();
	}

	/**
	 * @param url
	 * @param content
	 * @param mimeType
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static byte[] PostImage(String url, byte[] content, String mimeType, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		byte[] result = new byte[0];
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPost post = new HttpPost(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					post.addHeader(headerName, headerValue);
				}
			}
			if (content != null) {
				if (StringUtilities.isNonEmpty(mimeType)) {
					post.setEntity(new ByteArrayEntity(content, ContentType.create(mimeType, RESTAPIConstants.getUTF8Charset())));
				} else {
					post.setEntity(new ByteArrayEntity(content));
				}
			}
			CloseableHttpResponse response = client.execute(post);

			try {
				result = response.getEntity() != null ? StreamUtilities.readStreamToByteArray(response.getEntity().getContent()) : new byte[0];
			} finally {
				response.close();
			}
		} finally {
			try {
				post.reset();
			} catch (Exception eRelease) {
				_logger.info("PostImage ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param url
	 * @param httpEntity
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static JSONObject PostMultipart(String url, HttpEntity httpEntity, String username, byte[] password,
                                                         JSONObject headers, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation,
                                                         String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {

        return PostMultipart(url, httpEntity, username, password, headers, ignoreSSLErrors, timeout,
                useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme, false);
    }

	/**
	 * @param url
	 * @param httpEntity
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static JSONObject PostMultipart(String url, HttpEntity httpEntity, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders)
			throws Exception {
		JSONObject result = JSONUtilities.createJSON();
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPost post = new HttpPost(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					post.addHeader(headerName, headerValue);
				}
			}

			post.setEntity(httpEntity);
			
			try (CloseableHttpResponse response = client.execute(post)) {
				String stringResult = response.getEntity() != null ? StringUtilities.readFromStream(response.getEntity().getContent(), true) : "";
				result = JSONUtilities.readJSON(stringResult);
				addResponseStatusAndHeaders(includeRespStatusAndHeaders, result, response);
			}
		} finally {
			try {
				post.reset();
			} catch (Exception eRelease) {
				_logger.info("PostFile ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static byte[] PostBinary(String url, byte[] content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		byte[] result = new byte[0];
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPost post = new HttpPost(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					post.addHeader(headerName, headerValue);
				}
			}
			if (content != null) {
				post.setEntity(new ByteArrayEntity(content));
			}
			CloseableHttpResponse response = client.execute(post);

			try {
				result = response.getEntity() != null ? StreamUtilities.readStreamToByteArray(response.getEntity().getContent()) : new byte[0];
			} finally {
				response.close();
			}
		} finally {
			try {
				post.reset();
			} catch (Exception eRelease) {
				_logger.info("PostBinary ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @return
	 */
	public static JSONObject PostJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout)
			throws Exception {
		return PostJSON(url, content, username, password, headers, ignoreSSLErrors, withCookies, timeout, null, null, null, null, null, null, null);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static JSONObject PostJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return PostJSON(url, content, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static JSONObject PostJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders) throws Exception {
		JSONObject json = null;
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPost post = new HttpPost(url);

		try {

			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					post.addHeader(headerName, headerValue);
				}
			}

			post.addHeader(ACCEPT_HEADER, "application/json");
			if (content != null) {
				post.setEntity(new StringEntity(JSONUtilities.writeJSON(content), ContentType.create("application/json", RESTAPIConstants.getUTF8Charset())));
			}

			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(post, context);
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					json = JSONUtilities.createJSON();
				} else {
					String result = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					json = JSONUtilities.readJSON(result);
				}
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					json.put(COOKIES_PROPERTY, cookieResult);
				}
				if (headers != null) {
					json.put(HEADERS, headers);
				} else {
					json.put(HEADERS, "");
				}
				addResponseStatusAndHeaders(includeRespStatusAndHeaders, json, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				post.reset();
			} catch (Exception eRelease) {
				_logger.info("PostJSON ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage());
			}
			client.close();
		}
		return json;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatus
	 * @return
	 */
	public static JSONObject PatchJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatus) throws Exception {
		JSONObject json = null;
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPatch patch = new HttpPatch(url);

		try {

			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					patch.addHeader(headerName, headerValue);
				}
			}

			patch.addHeader(ACCEPT_HEADER, "application/json");
			if (content != null) {
				patch.setEntity(new StringEntity(JSONUtilities.writeJSON(content), ContentType.create("application/json", RESTAPIConstants.getUTF8Charset())));
			}

			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(patch, context);
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					json = JSONUtilities.createJSON();
				} else {
					String result = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					json = JSONUtilities.readJSON(result);
				}
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					json.put(COOKIES_PROPERTY, cookieResult);
				}
				if (headers != null) {
					json.put(HEADERS, headers);
				} else {
					json.put(HEADERS, "");
				}
				if (includeRespStatus != null && includeRespStatus) {
					addResponseStatus(json, response);
				}
			} finally {
				response.close();
			}
		} finally {
			try {
				patch.reset();
			} catch (Exception eRelease) {
				_logger.info("PatchJSON ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage());
			}
			client.close();
		}
		return json;
	}

	/**
	 * @param includeRespStatusAndHeaders
	 * @param json
	 * @param response
	 */
	private static void addResponseStatusAndHeaders(Boolean includeRespStatusAndHeaders, JSONObject json, CloseableHttpResponse response) {
		if (includeRespStatusAndHeaders != null && includeRespStatusAndHeaders) {
			addResponseStatus(json, response);
			addResponseHeaders(json, response);
		}
	}

	/**
	 * @param json
	 * @param response
	 */
	private static void addResponseStatus(JSONObject json, CloseableHttpResponse response) {
		JSONObject status = JSONUtilities.createJSON();
		StatusLine statusLine = response.getStatusLine();
		status.put(PROTOCOL_VERSION, statusLine.getProtocolVersion());
		status.put(STATUS_CODE, statusLine.getStatusCode());
		status.put(REASON_PHRASE, statusLine.getReasonPhrase());

		json.put(RESPONSE_STATUS, status);
	}

	/**
	 * @param json
	 * @param response
	 */
	private static void addResponseHeaders(JSONObject json, CloseableHttpResponse response) {
		JSONObject responseHeaderObj = JSONUtilities.createJSON();
		Header[] resHeaders = response.getAllHeaders();

		String value = "";
		if (resHeaders != null) {
			for (Header resHeader : resHeaders) {
				value = resHeader.getValue();
				if (StringUtilities.isNullOrEmpty(value)) {
					responseHeaderObj.put(resHeader.getName(), JSONObject.NULL);
				} else {
					responseHeaderObj.put(resHeader.getName(), value);
				}
			}
		}

		json.put(RESPONSE_HEADERS, responseHeaderObj);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static Document PostXML(String url, Document content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return PostXML(url, content, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static Document PostXML(String url, Document content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders)
			throws Exception {
		Document doc = null;
		// create the http client
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPost post = new HttpPost(url);

		try {

			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					post.addHeader(headerName, headerValue);
				}
			}
			post.addHeader(ACCEPT_HEADER, "text/xml");
			if (content != null) {
				// convert doc to an XML string
				post.setEntity(new StringEntity(XMLUtilities.outputXMLDoc(content), ContentType.create("text/xml", RESTAPIConstants.getUTF8Charset())));
			}
			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(post, context);
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					doc = XMLUtilities.createDocument();
				} else {
					DocumentBuilder dBuilder = XMLUtilities.createDocumentBuilder();
					dBuilder.setEntityResolver(new GenericEntityResolver());
					String responseText = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					try {
						doc = dBuilder.parse(new ByteArrayInputStream(responseText.getBytes(Charset.forName("UTF-8"))));
						doc.getDocumentElement().setAttribute(HEADERS, headersToString(headers));
					} catch (SAXException e) {
						// get the response as a plain text
						doc = dBuilder.newDocument();
						Node item = doc.createElement("message");
						item.setTextContent(responseText);
						doc.appendChild(item);
					}
				}
				if (withCookies && doc.getDocumentElement() != null) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					doc.getDocumentElement().setAttribute(COOKIES_PROPERTY, cookieResult);

				}
				doc = responseStatusAndHeadersToXML(doc, includeRespStatusAndHeaders, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				post.reset();
			} catch (Exception eRelease) {
				_logger.info("PostXML ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage());
			}
			client.close();
		}
		return doc;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @return
	 */
	public static JSONObject PutJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout)
			throws Exception {
		return PutJSON(url, content, username, password, headers, ignoreSSLErrors, withCookies, timeout, null, null, null, null, null, null, null);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static JSONObject PutJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return PutJSON(url, content, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static JSONObject PutJSON(String url, JSONObject content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders)
			throws Exception {
		JSONObject json = null;
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPut put = new HttpPut(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					put.addHeader(headerName, headerValue);
				}
			}

			put.addHeader(ACCEPT_HEADER, "application/json");

			if (content != null) {
				put.setEntity(new StringEntity(JSONUtilities.writeJSON(content), ContentType.create("application/json", RESTAPIConstants.getUTF8Charset())));
			}
			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(put, context);
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					json = JSONUtilities.createJSON();
				} else {
					String result = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					json = JSONUtilities.readJSON(result);
				}
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					json.put(COOKIES_PROPERTY, cookieResult);
				}
				if (headers != null) {
					json.put(HEADERS, headers);
				} else {
					json.put(HEADERS, "");
				}
				addResponseStatusAndHeaders(includeRespStatusAndHeaders, json, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				put.reset();
			} catch (Exception eRelease) {
				_logger.info("PutJSON ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage());
			}
			client.close();
		}
		return json;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static byte[] PutBinary(String url, byte[] content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM,
			String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		byte[] result = new byte[0];
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPut put = new HttpPut(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					put.addHeader(headerName, headerValue);
				}
			}
			if (content != null) {
				put.setEntity(new ByteArrayEntity(content));
			}
			CloseableHttpResponse response = client.execute(put);
			try {
				result = response.getEntity() != null ? StreamUtilities.readStreamToByteArray(response.getEntity().getContent()) : new byte[0];
			} finally {
				response.close();
			}
		} finally {
			try {
				put.reset();
			} catch (Exception eRelease) {
				_logger.info("PutBinary ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param url
	 * @param content
	 * @param contentType
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static String PutText(String url, String content, String contentType, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies,
			Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return PutText(url, content, contentType, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param content
	 * @param contentType
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static String PutText(String url, String content, String contentType, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies,
			Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme,
			Boolean includeRespStatusAndHeaders) throws Exception {
		String result = "";
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		if (StringUtilities.isNullOrEmpty(contentType)) {
			contentType = "text/plain";
		}

		HttpPut put = new HttpPut(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					put.addHeader(headerName, headerValue);
				}
			}
			if (content != null) {
				put.setEntity(new StringEntity(content, ContentType.create(contentType, RESTAPIConstants.getUTF8Charset())));
			}

			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);

			CloseableHttpResponse response = client.execute(put, context);
			try {
				result = response.getEntity() != null ? StringUtilities.readFromStream(response.getEntity().getContent(), true) : "";
				if (withCookies) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					result = cookieResult + ";" + result;
				}
				if (headers != null) {
					result += ";" + headersToString(headers);
				}
				result = responseStatusAndHeadersToString(result, includeRespStatusAndHeaders, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				put.reset();
			} catch (Exception eRelease) {
				_logger.info("PutText ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage());
			}
			client.close();
		}
		return result;
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @return
	 */
	public static Document PutXML(String url, Document content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) throws Exception {
		return PutXML(url, content, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain,
				useProxy, proxyHost, proxyPort, proxyScheme, false);
	}

	/**
	 * @param url
	 * @param content
	 * @param username
	 * @param password
	 * @param headers
	 * @param ignoreSSLErrors
	 * @param withCookies
	 * @param timeout
	 * @param useNTLM
	 * @param workstation
	 * @param domain
	 * @param useProxy
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyScheme
	 * @param includeRespStatusAndHeaders
	 * @return
	 */
	public static Document PutXML(String url, Document content, String username, byte[] password, JSONObject headers, Boolean ignoreSSLErrors, Boolean withCookies, Double timeout,
			Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme, Boolean includeRespStatusAndHeaders)
			throws Exception {
		Document doc = null;
		CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		HttpPut put = new HttpPut(url);
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					String headerName = iHeaders.next();
					String headerValue = headers.get(headerName).toString();
					put.addHeader(headerName, headerValue);
				}
			}
			put.addHeader(ACCEPT_HEADER, "text/xml");
			if (content != null) {
				put.setEntity(new StringEntity(XMLUtilities.outputXMLDoc(content), ContentType.create("text/xml", RESTAPIConstants.getUTF8Charset())));
			}
			HttpClientContext context = createClientContext();
			enablePremptiveAuthentication(context,url);
			CloseableHttpResponse response = client.execute(put, context);
			try {
				if (response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
					doc = XMLUtilities.createDocument();
				} else {
					DocumentBuilder dBuilder = XMLUtilities.createDocumentBuilder();
					dBuilder.setEntityResolver(new GenericEntityResolver());
					String responseText = StringUtilities.readFromStream(response.getEntity().getContent(), true);
					try {
						doc = dBuilder.parse(new ByteArrayInputStream(responseText.getBytes(Charset.forName("UTF-8"))));
						doc.getDocumentElement().setAttribute(HEADERS, headersToString(headers));
					} catch (SAXException e) {
						_logger.warn("Exception caught for PUTXML :: {}", e.getMessage());
						doc = dBuilder.newDocument();
						Node item = doc.createElement("message");
						item.setTextContent(responseText);
						doc.appendChild(item);
					}
				}
				if (withCookies && doc.getDocumentElement() != null) {
					String cookieResult = cookiesToString(context.getCookieStore().getCookies());
					doc.getDocumentElement().setAttribute(COOKIES_PROPERTY, cookieResult);
				}
				doc = responseStatusAndHeadersToXML(doc, includeRespStatusAndHeaders, response);
			} finally {
				response.close();
			}
		} finally {
			try {
				put.reset();
			} catch (Exception eRelease) {
				_logger.info("PutXML ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage());
			}
			client.close();
		}
		return doc;
	}

	/**
	 * Converts headers JSONObject to string
	 *
	 * @param headers
	 * @return Headers in string format
	 */
	public static String headersToString(JSONObject headers) {
		StringBuilder headerString = new StringBuilder();
		boolean isFirst = true;
		try {
			if (headers != null) {
				logErrorIfHeaderIsMalformed(headers);
				Iterator<String> iHeaders = headers.keys();
				while (iHeaders.hasNext()) {
					if (isFirst) {
						isFirst = false;
					} else {
						headerString.append(":");
					}
					String headerName = iHeaders.next();
					headerString.append(headerName);
					headerString.append('=');
					headerString.append(headers.get(headerName).toString());
				}
			}
		} catch (Exception ex) {
			_logger.error("ERROR converting headers to string - {}", ex.getMessage());
			return "";
		}

		return headerString.toString();
	}

	public static String cookiesToString(List<Cookie> cookies) {
		StringBuilder cookieResult = new StringBuilder();
		if (CollectionUtilities.isNonEmpty(cookies)) {
			boolean isFirst = true;
			for (Cookie cookie : cookies) {
				if (isFirst) {
					isFirst = false;
				} else {
					cookieResult.append("; ");
				}
				cookieResult.append(cookie.getName());
				cookieResult.append('=');
				cookieResult.append(cookie.getValue());
			}
		}
		return cookieResult.toString();
	}

	public static boolean isContentTypeSupportedMediaType(HttpResponse response) throws Exception {
		boolean retVal = false;
		boolean contentTypeHeaderPresent = false;
		Header[] headers = response.getAllHeaders();
		for (Header header : headers) {
			if ("Content-Type".equalsIgnoreCase(header.getName())) {
				contentTypeHeaderPresent = true;
				String value = header.getValue();
				if (value != null) {
					String mediaEntityType = value.split(";")[0];
					if (RESTAPIConstants.isMediaEntityType(mediaEntityType)) {
						retVal = true;
					}
				}
				break;
			}
		}

		if (!contentTypeHeaderPresent) {
			String errorMessage = "Response does not contain header Content-Type for media entities";
			throw new ContentTypeException(errorMessage, padMessage(errorMessage), RESTAPIConstants.StatusCode.STATUS_FORBIDDEN);
		}
		return retVal;
	}

	public static boolean isContentDispositionWithAttachmentPresent(Header[] headers) {
		for (Header header : headers) {
			String headerName = header.getName();
			String headerValue = header.getValue();
			if ("Content-Disposition".equalsIgnoreCase(headerName) && headerValue.toLowerCase().contains("attachment")) {
				return true;
			}
		}
		return false;
	}

	private static String padMessage(String originalMessage) {
		return String.format("%1$-512s", originalMessage);
	}

	/**
	 * @param response
	 * @throws InvalidRequestException
	 */
	private static void checkIfValidResource(CloseableHttpResponse response, String url) throws InvalidRequestException {

		if (response.getEntity() != null && response.getEntity().getContentLength() == 0 && response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE.httpCode()) {
			throw new InvalidRequestException("Resource Not Found: " + url, RESTAPIConstants.StatusCode.STATUS_NOT_FOUND);
		}
	}
	
	private static void checkIfValidContentType(CloseableHttpResponse response, String expectedContentType) throws InvalidRequestException {
		
		if (response != null && response.getEntity() != null && response.getEntity().getContentType() != null) {
			HeaderElement[] elements = response.getEntity().getContentType().getElements();
			if (elements.length > 0) {
				String actualContentType = elements[0].getName();
				if (!actualContentType.contains(expectedContentType)) {
					throw new InvalidRequestException("Invalid Content Type: " + actualContentType, RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
				}
			}
		}
	}

}
