/*
 * Base handler type whose activation and view-building hooks do nothing unless a subclass
 * overrides them.
 */
package views;

public abstract class AbstractHandler
{
	public void setActive(boolean active)
	{
		
	}
	
	public void buildView()
	{
		
	}
}
