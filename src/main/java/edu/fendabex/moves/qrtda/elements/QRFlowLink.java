package edu.fendabex.moves.qrtda.elements;

import com.tinkerpop.pipes.AbstractPipe;
import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.EmptyGui;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

/** 
* Describes a generic QRTDA flow link. Derives from com.tinkerpop.pipes.AbstractPipe. Carries some reference objects that allow 
* interactions among the application layers.
*  
* A Pipeline object is set and delivered to the pipe.
*/
public abstract class QRFlowLink<S, E> extends AbstractPipe<S, E> {
    /** This pipe's user-displayed name */
    protected String handle;
    
    /** The current TDAEnvironment */
    protected TdaEnvironment env;
    
    /** This pipe's Ready status listener */
    protected ReadyListener readyLis; 
    
    /** This pipe's owning pipeline */
    protected Pipeline pipeline;
    
    /**
    * Should be invoked by all subclasses.
    * 
    * @param handle    the user-displayed name for this pipe
    * @param env       the current TDAEnvironment instance
    * @param lis       the Ready status listener
    */
     public QRFlowLink(String handle, TdaEnvironment env, ReadyListener lis) {
        // The assert runs only with -ea; otherwise a null handle or env is stored as is. The
        // listener may be null, since showReady checks for it.
        assert handle != null && env != null;
        this.handle = handle;
        this.env = env;
        this.readyLis = lis;
    }
    
    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }
    
    /**
     * Used in iteration starts to get the next pipe item
     * 
     * @return Pipe Item
     * @throws NoSuchElementException 
     */
    @Override
    protected  E processNextStart() throws NoSuchElementException {
        // AbstractPipe calls this for each next(). A NoSuchElementException from an exhausted
        // input ends iteration for the pipe downstream.
        return handleNextData();
    }
                
    // These methods are invoked when data shows up in the pipe's queue
    protected abstract E handleNextData()throws NoSuchElementException;

    /**
     * This returns the live input iterator, so each next() consumes one item. When the input is
     * empty, next() throws NoSuchElementException, which subclasses let propagate.
     */
    protected Iterator<S> dataQueue() {
        return this.starts;
    }

    /** 
     * If a pipe has a custom GUI, it should override this. Default is an empty GUI widget.
    */
    public JComponent getGui() {
        return new EmptyGui();
    }
    
    /** 
    * If a pipe uses an ON/OFF switch, the pipe should override this. Default is false.
    */
    public boolean hasOnOffSwitch() {
        return false;
    }
    
    public void turnOff() {}
    public void turnOn() {}

    /**  
    * Set an object that listens for Ready status.
    *  
    * @param lis an object that listens for changes in Ready status
    */
    public void setReadyListener(ReadyListener lis) {
        this.readyLis = lis;
    }
    
    /**
     * Invoked to inform listeners that the Ready status has changed.
     * @param tf 
     */
    protected void showReady(boolean tf) {
        // Ready reporting is optional; with no listener this does nothing.
        if (this.readyLis != null) {
            readyLis.setReady(this, tf);
        }
    }
    
    /**
     * Subclasses may override this to initialize themselves.
     * This default implementation does nothing
     */
    public  void initialize() {
    }
    
    /**
    * Default doesn't do anything.
    * 
    * @param idx index of the pipe
    */
    public void setPipeIndex(int idx) {
        // nop;
    }
    
    /**
    * This can be invoked by each pipe's handleNextData to
    find out which Pipeline the pipe is part of.
    *  
    * @return the Pipeline that owns this pipe
    */
    public Pipeline getPipeline() {
        return pipeline;
    }
    
    public void setPipeline(Pipeline pipeline) {
        this.pipeline = pipeline;
    }
    
    public abstract PipeCategory getCategory();
    public abstract String getShortDescription();
    public abstract String getLongDescription();
    
    // This does some reflection magic in order to generate context-specific
    // pipe options.
    public ArrayList<String> getOptionNames() {
        ArrayList<String> arrLis = new ArrayList<>();
        try {
            // getDeclaredFields sees only fields declared on the concrete class, not inherited
            // ones, so parameters must be declared on the class itself.
            Field [] fields = this.getClass().getDeclaredFields();
            for (Field field: fields) {
                Annotation [] annos = field.getDeclaredAnnotationsByType(QrtdaParameter.class);
                if (annos != null && annos.length >0) {
                    // get(null) only works for static fields; an annotated instance field would
                    // throw NullPointerException. A field that is not accessible throws
                    // IllegalAccessException.
                    Object val = field.get(null);
                    // Without -ea the cast below throws ClassCastException for a parameter field
                    // that is not a NameDefault.
                    assert (val instanceof NameDefault);
                    NameDefault parm = (NameDefault)val;
                    arrLis.add(parm.getName());
                }
            }
        } catch (IllegalAccessException ex) {
            // The exception is rethrown unchecked so callers don't have to declare it.
            throw new RuntimeException("IllegalAccessException in handleClassOptions: "+ex.getLocalizedMessage());
        }
         
        return arrLis;
    }
}
