/*
 * Identifies a controller within a storage system by slot number: unknown is slot 0, ctrlA 1 and
 * ctrlB 2. getBySlot maps a number back to an id and returns unknown for any unmatched slot, so 3
 * gives unknown. parse matches exact, case-sensitive names and throws NullPointerException on null
 * and IllegalArgumentException when no name matches.
 */
package com.ni.eseries.aa.devicemgt.cluster;

/**
 * The id of a controller within a storage system.
 */
public enum ControllerId
{
    unknown(0),
    ctrlA(1),
    ctrlB(2);

    private final int slot;

    private ControllerId(int slot)
    {
        this.slot = slot;
    }

    public int getSlot()
    {
        return slot;
    }

    public static ControllerId getBySlot(int slot)
    {
        for (ControllerId controller: ControllerId.values())
        {
            if (slot == controller.slot)
            {
                return controller;
            }
        }

        return ControllerId.unknown;
    }

    static ControllerId parse(String name)
        throws IllegalArgumentException
    {
        if (name == null)
        {
            throw new NullPointerException("Controller id name is null");
        }

        for (ControllerId controller: ControllerId.values())
        {
            if (controller.name().equals(name))
            {
                return controller;
            }
        }

        throw new IllegalArgumentException("Invalid controller id name: " + name);
    }
}
