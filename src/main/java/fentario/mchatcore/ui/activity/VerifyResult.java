/*
 * Package-private holder for a user id, password, token, new-user and unset-profile flags, and
 * three integer hide settings. The constructor copies each argument into its matching field, and
 * the fields stay mutable.
 */
package fentario.mchatcore.ui.activity;

class VerifyResult
{
	int fUserId;
	String fPassword;
	String fToken;
	boolean fIsNewUser;
	boolean fIsUnsetProfile;
	int fHideName, fHideEmail, fHideHomePage;

	public VerifyResult(int fUserId, String fPassword, String fToken,
			boolean fIsNewUser, boolean fIsUnsetProfile, int fHideName,
			int fHideEmail, int fHideHomePage)
	{
		super();
		this.fUserId = fUserId;
		this.fPassword = fPassword;
		this.fToken = fToken;
		this.fIsNewUser = fIsNewUser;
		this.fIsUnsetProfile = fIsUnsetProfile;
		this.fHideName = fHideName;
		this.fHideEmail = fHideEmail;
		this.fHideHomePage = fHideHomePage;
	}	
}
