package app.ui;

import com.talbebex.services.MobileService;
import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

import app.network.Session;

/**
 * Network request that checks the credentials stored in the session. The fragment argument is not
 * used.
 */
public class VerifyPasswordRequest extends RetrofitSpiceRequest
{
	public VerifyPasswordRequest(ErrorDialogFragment errorDialogFragment, Class clazz, Class service)
	{
		super(clazz, service);
	}

	@Override
	public Object loadDataFromNetwork()
	{
		// App id, email and encrypted password are read when the request runs, not when it is built.
		return ((MobileService)this.getService()).verifyPassword(Session.getApplicationId(), Session.getEmail(), Session.getEncryptedPassword());
	}
}
