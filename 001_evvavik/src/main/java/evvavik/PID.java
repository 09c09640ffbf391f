/*
 * Enumerates PID constants; NULL is an ordinary constant, not a null reference.
 */
package evvavik;

public enum PID
{
	KP, 					
	KD, 	
	KG,
	KN,
	KI,
	KE,
	KL,
	KB,  
	OUWATCH,
	HOSPITAL,	
	HEALTH_CARD, 	
	NULL, 
}
