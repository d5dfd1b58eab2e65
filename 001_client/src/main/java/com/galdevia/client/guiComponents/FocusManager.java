package com.galdevia.client.guiComponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab order over the components in the order they were added. Tab after the last component goes
 * back to the first; components that cannot take the focus are skipped.
 */
public class FocusManager extends FocusTraversalPolicy
{
	private List<Component> components = new ArrayList<Component>();

	public void addComponent(Component component) {
		components.add(component);
	}

	@Override
	public Component getComponentAfter(Container container, Component component) {
		return next(components.indexOf(component), 1);
	}

	@Override
	public Component getComponentBefore(Container container, Component component) {
		return next(components.indexOf(component), -1);
	}

	@Override
	public Component getFirstComponent(Container container) {
		return next(-1, 1);
	}

	@Override
	public Component getLastComponent(Container container) {
		return next(components.size(), -1);
	}

	@Override
	public Component getDefaultComponent(Container container) {
		return getFirstComponent(container);
	}

	/**
	 * The first component after index in the given direction that can take the focus, wrapping
	 * around; null if none can.
	 */
	private Component next(int index, int direction) {
		int size = components.size();
		for (int i = 1; i <= size; i++) {
			int candidate = Math.floorMod(index + direction * i, size);
			Component component = components.get(candidate);
			if (component.isShowing() && component.isEnabled() && component.isFocusable()) {
				return component;
			}
		}
		return null;
	}
}
