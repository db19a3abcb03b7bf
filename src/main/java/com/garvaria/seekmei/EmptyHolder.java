/*
 * Final class with only a public no-argument constructor; it holds no state and has no behavior.
 */
package com.garvaria.seekmei;

public final class EmptyHolder
{

	public EmptyHolder()
	{
	}

}
