package com.evleria.sinaAPI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Weibo request signature: HMAC-SHA1 keyed by the app secret and the token secret, in Base64. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {

	@Test
	public void aRequestIsSignedAsOAuthOneAsks() throws Exception {
		// The worked example of the OAuth 1.0 specification (appendix A.5).
		WeiboAuth.getInstance().setKeys("dpf43f3p2l4k3l03", "kd94hf93k423kf44");
		String base = "GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3Ddpf43f3p2l4k3l03"
				+ "%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1191242096"
				+ "%26oauth_token%3Dnnch734d00sl2jdk%26oauth_version%3D1.0%26size%3Doriginal";
		OAuthToken token = new OAuthToken("nnch734d00sl2jdk", "pfkkdhi9sl3r4s00");
		assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", new HmacSha1Signer().sign(base, token));
	}
}
