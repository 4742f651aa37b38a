package com.drarator.aurora.database;

import com.google.common.base.Objects;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/*  
 ModelInfo
 
 Information about a model: its id, name, current users and expiration date.
 */
public class ModelInfo extends FileInfo implements Externalizable, Comparable<ModelInfo>, Cloneable {
    private static final long serialVersionUID = -5513771332751214725L;
    public static final double DEFAULT_EXPIRATION_OFFSET = 0.01;
    private Long _modelId;
    private String _name;
    private Integer _idDispenserCounter;
    private String _programCategory;
    private List<String> _currentUsers = new ArrayList<String>();
    private boolean _claimForSaving;
    private ShaiCalendar _expirationDate;
    
    public ModelInfo(FileInfo toAdapt){
        // The fields specific to this class stay null, and the user list starts empty.
        super(toAdapt);
        System.out.println("Adapting file info to model info");
    }

    public ModelInfo(ModelInfo toCopy) {
        super(toCopy);
        Long modelIdCopy = toCopy.getModelId();
        if(modelIdCopy != null){
            _modelId = modelIdCopy.longValue();
        }
        String nameCopy = toCopy.getName();
        if(nameCopy != null){
            _name = new String(nameCopy);
        }
        Integer idDispenserCounterCopy = toCopy.getIdDispenserCounter();
        if(idDispenserCounterCopy != null){
            _idDispenserCounter = idDispenserCounterCopy.intValue();
        }
        List<String> currentUsersCopy = toCopy.getCurrentUsers();
        if(currentUsersCopy != null){
            _currentUsers = new ArrayList<String>(currentUsersCopy);
        }
        // The expiration date and program category are shared with the source object, while the
        // user list gets a new copy.
        _expirationDate = toCopy._expirationDate;
        _programCategory = toCopy._programCategory;
    }
    
    @Override
    public Object clone() {
        return new ModelInfo(this);
    }
    
    // pre-condition:  none
    // post-condition: creates an empty ModelInfo with an empty list of users
    public ModelInfo() {
        super();
        _currentUsers = new ArrayList<String>();
    }

    // pre-condition:  none
    // post-condition: returns the model id
    public Long getModelId() {
        return _modelId;
    }

    // pre-condition:  none
    // post-condition: sets the model id
    public void setModelId(Long modelId) {
        _modelId = modelId;
    }
    
    public Integer getIdDispenserCounter() {
        return _idDispenserCounter;
    }

    public void setIdDispenserCounter(Integer idDispenserCounter) {
        _idDispenserCounter = idDispenserCounter;
    }
    
    // pre-condition:  none
    // post-condition: returns the model name
    public String getName() {
        return _name;
    }

    // pre-condition:  none
    // post-condition: sets the model name
    public void setName(String name) {
        _name = name;
    }

    // pre-condition:  none
    // post-condition: returns the users currently using the model
    public List<String> getCurrentUsers() {
        return _currentUsers;
    }

    // pre-condition:  none
    // post-condition: adds a user to the list
    public void addUser(String username) {
        _currentUsers.add(username);
    }

    // pre-condition:  none
    // post-condition: removes a user from the list
    public void removeUser(String username) {
        _currentUsers.remove(username);
    }
    
    public boolean getClaimForSaving() {
        return _claimForSaving;
    }

    public void setClaimForSaving(boolean claimForSaving) {
        _claimForSaving = claimForSaving;
    }
    
    public ShaiCalendar getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(ShaiCalendar expirationDate) {
        _expirationDate = expirationDate;
    }
    
    public String getProgramCategory() {
        return _programCategory;
    }

    public void setProgramCategory(String programCategory) {
        _programCategory = programCategory;
    }

    /**
     * Does NOT compare the files themselves, or the expiration time/date
     * Equal based on Model ID
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof ModelInfo) {
            Long thisModelId = getModelId();
            Long otherModelId = ((ModelInfo)obj).getModelId();
            ret = Objects.equal(thisModelId, otherModelId);
        }
        return ret;
    }

    @Override
    public int compareTo(ModelInfo other) {
        // A null model id sorts before any assigned id. The subtraction can overflow
        // for ids that are far apart, which would give the wrong sign.
        Long thisModelId = getModelId();
        Long otherModelId = other.getModelId();
        if (thisModelId == null || otherModelId == null) {
            return thisModelId == null ? (otherModelId == null ? 0 : -1) : 1;
        }
        long diff = thisModelId-otherModelId;
        if (diff < 0) {
            return -1;
        }
        else if (diff == 0) {
            return 0;
        }
        return 1;
    }
    @Override
    public int hashCode() {
        // A null model id hashes to 0, consistent with equals, which treats two null
        // ids as equal. Ids that differ by Integer.MAX_VALUE give the same hash.
        Long modelId = getModelId();
        return modelId == null ? 0 : (int) (modelId%Integer.MAX_VALUE);
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);// init all of the fileinfo into the stream
        out.writeObject(_name);//write class internals
        out.writeObject(_modelId);
        out.writeObject(_idDispenserCounter);
        out.writeObject(_currentUsers);
        out.writeObject(_expirationDate);
        // The order of writes must match readExternal exactly. The program category is written
        // last so that streams lacking it can still be read.
        out.writeObject(_programCategory);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);//init all of the fileinfo from the stream
        _name = (String) in.readObject();//read this class' info
        _modelId = ((Long) in.readObject());
        _idDispenserCounter = ((Integer) in.readObject());
        _currentUsers = (List<String>) in.readObject();
        _expirationDate = (ShaiCalendar) in.readObject();
        // If the program category cannot be read, it is left null and the rest of the object is
        // kept.
        try {
            _programCategory = (String) in.readObject();
        }
        catch (Exception e) {
            // a stream without a program category is still read
        }
    }
}
