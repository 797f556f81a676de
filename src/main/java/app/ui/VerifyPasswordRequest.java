package app.ui;

import com.talbebex.services.MobileService;

import session.Session;

/**
 * Network request that checks the credentials stored in the session. The fragment argument is not
 * used.
 */
public class VerifyPasswordRequest extends w1.a_2
{
	public VerifyPasswordRequest(ErrorDialogFragment errorDialogFragment, Class clazz, Class service)
	{
		super(clazz, service);
	}

	@Override
	public Object loadDataFromNetwork()
	{
		// Device id, username and password are read when the request runs, not when it is built.
		return ((MobileService)this.getService()).verifyPassword(Session.getDeviceId(), Session.getUsername(), Session.getPassword());
	}
}
