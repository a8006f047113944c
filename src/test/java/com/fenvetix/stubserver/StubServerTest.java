/*
 * Exercises StubServer over real HTTP on a local port, using the same Apache client and XPath
 * response parser as the app. Each test starts the server on a free port and a fresh client, and
 * stops the server afterwards. post() form-encodes its alternating name and value arguments;
 * send() records the status code in a field and wraps the body in the parser; text() evaluates an
 * XPath against the parsed response. The single test signs up, tries a wrong and a right password,
 * then reads the profile with and without the token.
 */
package com.fenvetix.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.fenvetix.app.service.intl.IntlServiceError;
import com.fenvetix.app.service.intl.IntlXPathServiceErrorParser;
import com.fenvetix.app.service.util.XPathImageUploadReceiptParser;
import com.fenvetix.app.service.util.XPathResponseParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Signs up in the US form and logs in in the intl form, with the request forms the app's services
 * send (UTF-8 url-encoded POST, the token as the authToken parameter), and reads the answers with
 * the app's XPathResponseParser and intl error parser.
 */
public class StubServerTest {

    private final StubServer server = new StubServer();
    private DefaultHttpClient client;
    private String base;
    /**
     * Set by every send() and read by the test just after, so it always refers to the latest
     * request.
     */
    private int status;

    @Before
    public void start() throws IOException {
        // Port 0 asks for any free port; port() gives the one actually bound, which becomes the
        // base URL.
        server.start(0);
        base = "http://127.0.0.1:" + server.port();
        // The app's client class. US sign-up answers with a redirect that the app follows with a
        // GET, as here.
        client = new DefaultHttpClient();
        // LaxRedirectStrategy follows redirects on POST as well as GET, which the sign-up reply
        // needs.
        client.setRedirectStrategy(new LaxRedirectStrategy());
    }

    @After
    public void stop() {
        server.stop();
    }

    private XPathResponseParser send(HttpUriRequest request) throws IOException {
        HttpResponse response = client.execute(request);
        status = response.getStatusLine().getStatusCode();
        // Reading the whole entity also releases the connection, so the one client can send the
        // next request.
        String body = EntityUtils.toString(response.getEntity());
        // Only the envelope and errors are read through the parser; payload fields by XPath.
        return new XPathResponseParser(new XPathImageUploadReceiptParser(), new IntlXPathServiceErrorParser(),
                new StringReader(body));
    }

    private XPathResponseParser post(String path, String... params) throws IOException {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // Arguments are read in pairs, so ("email", "a", "password", "b") gives
        // email=a&password=b; an odd count fails on the missing value.
        for (int i = 0; i < params.length; i += 2) {
            form.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        HttpPost post = new HttpPost(base + path);
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        return send(post);
    }

    private static String text(XPathResponseParser parser, String expression) {
        // Evaluates the expression against the response node the parser found and returns its
        // text.
        return XPathResponseParser.parseExpression(parser.getXPath(), expression, parser.getResponseNode());
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        XPathResponseParser reg = post("/secure/registerExternalMobileDeviceWithPassword.htm",
                "email", "mom@example.com", "password", "secret1", "_rememberMe", "true",
                "babies[0].year", "2024", "babies[0].month", "02", "babies[0].day", "05",
                "leadSource", "mobile-app:preg:Android", "regLoc", "40", "registrationIncentive", "true");
        // A successful sign-up reports status 200 in the body and returns a member id and an auth
        // token.
        assertEquals("200", text(reg, "statusCode"));
        String memberId = text(reg, "payload/member/bcMemberId");
        String signupToken = text(reg, "//authToken");
        assertFalse(signupToken.isEmpty());
        // The month is sent 0-based.
        assertEquals("2024-03-05", text(reg, "//child/birthDate"));

        XPathResponseParser wrong = post("/ws/external/login/v1",
                "m_email", "mom@example.com", "m_password", "wrong!", "_rememberMe", "true");
        // A wrong password must give HTTP 403 and the access-denied error code in the body.
        assertEquals(403, status);
        assertEquals("login.general.accessDenied", wrong.<IntlServiceError>getErrors().get(0).getCode());

        XPathResponseParser login = post("/ws/external/login/v1",
                "m_email", "mom@example.com", "m_password", "secret1", "_rememberMe", "true");
        assertEquals(200, status);
        assertEquals(memberId, text(login, "payload/member/bcMemberId"));
        String token = text(login, "//authToken");
        // Logging in issues a token different from the one given at sign-up, for the same member
        // id.
        assertNotEquals(signupToken, token);

        // The token is passed as the authToken query parameter, and the profile returned is the
        // member's email.
        XPathResponseParser profile = send(new HttpGet(base + "/ws/external/member/v1?authToken=" + token));
        assertEquals(200, status);
        assertEquals("mom@example.com", text(profile, "payload/member/emailAddress"));

        XPathResponseParser anonymous = send(new HttpGet(base + "/ws/external/member/v1"));
        // Without a token the same request gives 401 and the not-authenticated error code.
        assertEquals(401, status);
        assertEquals("member.general.notAuthenticated", anonymous.<IntlServiceError>getErrors().get(0).getCode());
    }
}
