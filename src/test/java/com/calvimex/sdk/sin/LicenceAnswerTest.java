/*
 * Checks that the JSON body of a licence answer is mapped onto typed configuration parameters,
 * with absent keys read as null. It also checks that the configuration provider judges a stored
 * authentication token expired or not from the expiry written inside the token.
 */
package com.calvimex.sdk.sin;

import static com.calvimex.sdk.TestHost.configure;
import static com.calvimex.sdk.TestHost.validToken;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceAnswerTest {

    @Test
    public void answersAreReadByParameterTypeAndExpiredTokensAreFlagged() throws Exception {
        BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The assertions below tie dpr.enabled 1 to CALVIMEX_ENABLED true, monitor.enabled 0 to
        // ANALYTICS_ENABLED false, dpr.balance to CALVIMEX_PROBABILITY and dpr.networks to
        // CALVIMEX_NETWORK_TYPES as a String array.
        http.setEntity(new StringEntity("{\"status\":200,\"token\":\"abc\",\"config\":{"
                + "\"dpr\":{\"enabled\":1,\"balance\":0.5,\"networks\":[\"wifi\",\"cell\"]},"
                + "\"monitor\":{\"enabled\":0}}}"));
        ISinAuthResponse answer = SinAuthResponse.createAuthResponse(http);
        assertEquals(200, answer.getStatus());
        assertEquals("abc", answer.getToken());
        assertEquals(Boolean.TRUE, answer.getConfigurationValue(Parameter.CALVIMEX_ENABLED));
        assertEquals(Boolean.FALSE, answer.getConfigurationValue(Parameter.ANALYTICS_ENABLED));
        // The type witness makes the generic result a Float, so it unboxes into the float
        // assertEquals with a zero delta.
        assertEquals(0.5f, answer.<Float>getConfigurationValue(Parameter.CALVIMEX_PROBABILITY), 0f);
        assertArrayEquals(new String[]{"wifi", "cell"}, answer.getConfigurationValue(Parameter.CALVIMEX_NETWORK_TYPES));
        // Neither key appears in the answer, so both read as null.
        assertNull(answer.getConfigurationValue(Parameter.CALVIMEX_SERVICE_HOST));
        assertNull(answer.getConfigurationValue(Parameter.CLIENT_IP_ADDRESS));

        Application application = RuntimeEnvironment.getApplication();
        IConfigurationProvider provider = ConfigurationProvider.getInstance(application);
        configure(application, Parameter.AUTHENTICATION_TOKEN, validToken());
        // TOKEN_EXPIRED is asserted only after a REPORTING_LEVEL read, both for the valid token
        // here and for the expired one below.
        provider.getConfigurationValue(Parameter.REPORTING_LEVEL);
        assertFalse(provider.<Boolean>getConfigurationValue(Parameter.TOKEN_EXPIRED));
        // Characters 4 to 11 hold the expiry: 0x3C seconds after the epoch.
        configure(application, Parameter.AUTHENTICATION_TOKEN, "tok-0000003C-expired");
        // Once the token has expired, the reporting level reads as 1.
        assertEquals(1, (int) provider.<Integer>getConfigurationValue(Parameter.REPORTING_LEVEL));
        assertTrue(provider.<Boolean>getConfigurationValue(Parameter.TOKEN_EXPIRED));
        // Seven characters cannot reach characters 4 to 11, where the expiry sits, and this string
        // is rejected.
        assertFalse(ConfigurationProvider.validateAuthToken("tok-6b2"));
    }
}
