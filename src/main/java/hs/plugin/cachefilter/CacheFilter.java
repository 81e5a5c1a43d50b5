/*
 * Adds a Cache-control max-age header to responses whose request URI ends with a configured
 * suffix. init reads up to five numbered pairs of init parameters, splits each comma-separated
 * suffix list, and maps every suffix to that pair's timeout in minutes. doFilter then checks the
 * request URI against this map, which is filled once and only read afterwards.
 */
package hs.plugin.cachefilter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheFilter implements Filter{
	/**
	 * Only pairs numbered 1 to 5 are read.
	 */
	private static final int fileTypeNum = 5;
	private Map<String, Integer> cacheConf = new HashMap<String, Integer>();
	
    public void init(FilterConfig filterConfig) throws ServletException {
    	
    	for(int i=1; i<=fileTypeNum; i++){
    	   String fileType = "file-type" + i;
    	   String timeOut = "timeout" + i;
    	   String fileTypeVal = filterConfig.getInitParameter(fileType);
    	   String timeOutVal = filterConfig.getInitParameter(timeOut);
    	   // A pair missing either parameter is skipped.
    	   if (fileTypeVal != null && timeOutVal != null){
    		   String[] typeArr = fileTypeVal.trim().split(",");
    		   Integer timeoutNum = Integer.parseInt(timeOutVal.trim());
    		   for (String type : typeArr){
    		      // A suffix repeated in a later pair overwrites the earlier timeout.
    		      cacheConf.put(type.trim(), timeoutNum);
    		   }
    	   }
    	}
    	
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

    	HttpServletRequest req = (HttpServletRequest)request;
    	HttpServletResponse res = (HttpServletResponse)response;
    	
    	String uri = req.getRequestURI();
    	for (Map.Entry<String, Integer> entry : cacheConf.entrySet()){
    	   String suffix = entry.getKey();
    	   // HashMap order is unspecified, so when two suffixes both match, which one applies is
    	   // not fixed.
    	   if (uri.endsWith(suffix)){
    		  // For example, a timeout of 10 yields max-age=600.
    		  int timeout = entry.getValue();
    	      // timeout is configured in minutes, max-age is in seconds
    	      String maxAge = "max-age="+timeout*60;
    	      res.setHeader("Cache-control", maxAge);
    	      break;    
    	   }
    	}
    	
    	chain.doFilter(request, response);
    	
    }

    public void destroy() {
    	
    }
    
}
