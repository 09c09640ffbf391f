package evvavik;

/**
 * Requests of the registration task.
 */
public enum HTTP_CMD
{
	REGISTER,
	QUERY,
	REG_CONFIRM,
	RESEND,
	GET_MODEEL_NAME,
}
