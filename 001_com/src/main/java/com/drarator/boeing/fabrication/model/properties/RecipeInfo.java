/*
 * Holds one recipe's name, duration and description, and serializes them itself through
 * Externalizable. Externalizable deserialization needs the public no-argument constructor, because
 * it creates the object with it before calling readExternal. toString returns the name, so the
 * default rendering of a recipe shows its name.
 */
package com.drarator.boeing.fabrication.model.properties;

import com.drarator.aurora.util.Duration;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RecipeInfo implements java.io.Externalizable
{
    public RecipeInfo()
    {

    }

    @Override
    public String toString()
    {
        return _name;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Duration getDuration()
    {
        return _duration;
    }

    public void setDuration(Duration duration)
    {
        _duration = duration;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_name);
        out.writeObject(_duration);
        out.writeObject(_description);
    }

    /**
     * Fields must be read in exactly the order writeExternal writes them: name, duration,
     * description. Changing one method without the other breaks reading of previously written
     * data.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _name = (String) in.readObject();
        _duration = (Duration) in.readObject();
        _description = (String) in.readObject();
    }

    protected String _name;

    protected Duration _duration;

    protected String _description;

    private static final long serialVersionUID = -7436098864704540388L;
}
