package com.ni.eseries.aa.restapi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.DeflateDecompressingEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.nio.client.HttpAsyncClient;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used by the forward proxy servlet. It applies filters to the upstream request
 * and the returned response. The filters currently implemented drop query parameters, request
 * headers and response headers named in the injected configuration.
 */
public class HttpServletProxy {
    private static final Logger LOG = LoggerFactory.getLogger(HttpServletProxy.class);
    public static final String NETAPP_CLIENT_TYPE_HEADER = "netapp-client-type";
    private final HttpContext httpContext;
    private final HttpAsyncClient httpClient;
    private final String hostName;
    private final Set<String> queryParamsToIgnore;
    private final Set<String> requestHeadersToIgnore;
    private final Set<String> responseHeadersToIgnore;

    public HttpServletProxy(HttpContext httpContext, HttpAsyncClient httpClient, String hostName,
                            Set<String> queryParamsToIgnore, Set<String> requestHeadersToIgnore,
                            Set<String> responseHeadersToIgnore) {
        this.httpContext = httpContext;
        this.httpClient = httpClient;
        this.hostName = hostName;
        this.queryParamsToIgnore = queryParamsToIgnore;
        this.requestHeadersToIgnore = requestHeadersToIgnore;
        this.responseHeadersToIgnore = responseHeadersToIgnore;
    }

    /**
     * Proxy the incoming HTTP servlet request and modify the proxied request based on configuration.
     * @param httpServletRequest the incoming HTTP servlet request.
     * @param httpServletHeaders the headers from the incoming HTTP servlet request.
     * @param clientType the client type sent upstream in the netapp-client-type header.
     * @param path the path from the incoming HTTP servlet request.
     * @param uriInfo the URI info from the incoming HTTP servlet request.
     * @return The upstream HTTP response.
     * @throws Exception if the request method is not supported or the upstream call fails.
     */
    public Response proxyRequest(HttpServletRequest httpServletRequest,
                                 MultivaluedMap<String, String> httpServletHeaders,
                                 String clientType, String path, UriInfo uriInfo) throws Exception {
        // The upstream URI always uses https and the configured host. Only the path and the
        // unfiltered query parameters come from the caller.
        URI uri = buildUri(uriInfo, path);
        LOG.info("Upstream forward proxy uri {}", uri);

        // Only GET, POST, OPTIONS and DELETE are forwarded. Any other method fails before an
        // upstream call is made.
        final HttpRequestBase upstreamRequest;
        switch (httpServletRequest.getMethod()) {
            case "GET":
                upstreamRequest = new HttpGet();
                break;
            case "POST":
                upstreamRequest = new HttpPost();
                break;
            case "OPTIONS":
                upstreamRequest = new HttpOptions();
                break;
            case "DELETE":
                upstreamRequest = new HttpDelete();
                break;
            default:
                LOG.warn("Http request method {} is not supported for forward proxy",
                        httpServletRequest.getMethod());
                throw new Exception("Http request method is not supported for forward proxy");
        }
        upstreamRequest.setURI(uri);
        // These fixed headers are set before the caller's headers are copied. setHeader replaces
        // by name, so a caller header with the same name overrides them unless that name is in
        // requestHeadersToIgnore.
        upstreamRequest.setHeader("Accept-Encoding", "gzip");
        upstreamRequest.setHeader("x-forwarded-for", httpServletRequest.getRemoteAddr());
        upstreamRequest.setHeader("x-forwarded-proto", httpServletRequest.getScheme());
        upstreamRequest.setHeader(NETAPP_CLIENT_TYPE_HEADER, clientType);
        copyRequestEntity(httpServletRequest, upstreamRequest);
        copyRequestHeaders(httpServletHeaders, upstreamRequest);
        Future<HttpResponse> upstreamFuture = this.httpClient.execute(upstreamRequest, this.httpContext,
                new HttpResponseCallback(path));
        // This blocks the request thread until the upstream exchange ends. An upstream failure
        // surfaces here as an ExecutionException, since the callback only logs.
        HttpResponse upstreamResponse = upstreamFuture.get();

        // For the returning response from upstream, filter the response headers and then stream
        // back the entity.
        Response.ResponseBuilder downstreamResponse =
                Response.status(upstreamResponse.getStatusLine().getStatusCode());
        copyResponseHeaders(upstreamResponse, downstreamResponse);
        copyResponseEntity(upstreamResponse, downstreamResponse);
        return downstreamResponse.build();
    }

    private URI buildUri(UriInfo uriInfo, String path) throws URISyntaxException {
        URIBuilder uriBuilder = new URIBuilder()
                .setScheme("https")
                .setHost(this.hostName)
                .setPath(path);
        // Ignore-set entries must be lowercase because each name is lowercased before lookup. A
        // null set forwards every parameter.
        uriInfo.getQueryParameters().forEach((k, v) -> {
            if (this.queryParamsToIgnore == null || !this.queryParamsToIgnore.contains(k.toLowerCase())) {
                // Repeated values collapse into one parameter, so ?id=1&id=2 goes upstream as
                // id=1,2.
                String allValues = String.join(",", v);
                uriBuilder.setParameter(k, allValues);
            }
        });
        return uriBuilder.build();
    }

    /**
     * Each incoming header is sent as one comma-joined value, so two X-A values "a" and "b" become
     * "X-A: a,b". Names in requestHeadersToIgnore must be lowercase to match.
     */
    private void copyRequestHeaders(MultivaluedMap<String, String> httpHeaders,
                                    HttpRequestBase httpRequest) {
        httpHeaders.forEach((k, v) -> {
            String allValues = String.join(",", v);
            if (this.requestHeadersToIgnore.contains(k.toLowerCase())) {
                LOG.debug("NOT injecting request header to upstream {}", k);
            } else {
                LOG.debug("Injecting request header to upstream {}", k);
                // setHeader replaces, so this can overwrite Accept-Encoding, x-forwarded-* or the
                // client type header set earlier in proxyRequest.
                httpRequest.setHeader(k, allValues);
            }
        });
    }

    private void copyRequestEntity(HttpServletRequest servletRequest,
                                   HttpRequestBase httpRequest) throws IOException {
        // Only POST bodies are forwarded. GET, OPTIONS and DELETE go upstream without an entity.
        if (!(httpRequest instanceof HttpPost)) {
            return;
        }

        // The request is a post request with an entity. Buffer the incoming request's input
        // stream and forward it as the entity upstream.
        LOG.debug("Request is a POST, attaching the input stream to the upstream request");
        // BufferedHttpEntity reads the whole non-repeatable stream into memory, so the full body
        // is held before sending and the entity can be read more than once.
        HttpEntity httpEntity = new BufferedHttpEntity(new InputStreamEntity(
                new BufferedInputStream(servletRequest.getInputStream())));
        ((HttpPost) httpRequest).setEntity(httpEntity);
    }

    private void copyResponseHeaders(HttpResponse httpResponse,
                                     Response.ResponseBuilder httpServletResponse) {
        // Each upstream header is added separately, so repeated headers such as Set-Cookie keep
        // every value. Ignore-set entries must be lowercase.
        Arrays.stream(httpResponse.getAllHeaders()).forEach(h -> {
            if (this.responseHeadersToIgnore.contains(h.getName().toLowerCase())) {
                LOG.debug("NOT injecting response header to downstream {}", h.getName());
            } else {
                LOG.debug("Injecting response header to downstream {}", h.getName());
                httpServletResponse.header(h.getName(), h.getValue());
            }
        });
    }

    /**
     * If the Content-Encoding header is not passed downstream, a gzip or deflate encoded entity
     * stream is decompressed before it is sent back, otherwise the streamed response is forwarded
     * as is.
     * @param httpResponse the returning upstream HTTP response.
     * @param httpServletResponse the response to send back to the downstream requester.
     * @throws IOException if the entity content cannot be read.
     */
    private void copyResponseEntity(HttpResponse httpResponse,
                                    Response.ResponseBuilder httpServletResponse) throws IOException {
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity == null) {
            return;
        }
        // This uses the same lowercase lookup as copyResponseHeaders, so it is true exactly when
        // Content-Encoding was dropped. The body must then be decoded, or the client would get
        // compressed bytes with no header saying so.
        boolean unzipResponse = this.responseHeadersToIgnore != null &&
                this.responseHeadersToIgnore.contains("Content-Encoding".toLowerCase());
        if (!unzipResponse) {
            httpServletResponse.entity(httpEntity.getContent());
        } else {
            // Decompress manually based on the entity's content encoding.
            Header contentEncoding = httpEntity.getContentEncoding();
            if (contentEncoding != null) {
                // The first gzip or deflate element decides. Any other encoding leaves the body as
                // received.
                for (HeaderElement ce : contentEncoding.getElements()) {
                    if (ce.getName().equalsIgnoreCase("gzip")) {
                        LOG.debug("Using gzip decompression entity");
                        httpEntity = new GzipDecompressingEntity(httpEntity);
                        break;
                    } else if (ce.getName().equalsIgnoreCase("deflate")) {
                        LOG.debug("Using deflate decompression entity");
                        httpEntity = new DeflateDecompressingEntity(httpEntity);
                        break;
                    }
                }
            }
            // The content stream is handed over unread and is consumed later, when the response is
            // written.
            httpServletResponse.entity(httpEntity.getContent());
        }
    }

    /**
     * This only logs the outcome. The response itself is taken from the Future in proxyRequest.
     */
    private static class HttpResponseCallback implements FutureCallback<HttpResponse> {
        private String path;

        private HttpResponseCallback(String path) {
            this.path = path;
        }

        @Override
        public void completed(HttpResponse httpResponse) {
            LOG.debug("Completed forward request to route={}", path);
        }

        public void failed(Exception e) {
            LOG.info("Failed forward request to route={}", path, e);
        }

        public void cancelled() {
            LOG.info("Cancelled forward request to route={}", path);
        }
    }
}
