package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomDates;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.net.ServerAssociation;
import com.velsavia.imagetree.Patient;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.IndeterminateProgressMonitor;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.net.UnknownHostException;

/**
 * A worker thread to run DICOM queries in the background.
 * <p>
 * Before the thread is started, a valid query must be entered in the dialog, and the
 * remote node has to be set.
 */
class DicomQueryWorker extends MonitorWorker
{
   /**
    * The query/retrieve level for study queries.
    */
   static final String STUDY_LEVEL = "STUDY";

   /**
    * The query/retrieve level for series queries.
    */
   static final String SERIES_LEVEL = "SERIES";

   /**
    * The parent window.
    */
   DicomQueryRetrieveWindow queryPanel;

   /**
    * The query to perform.
    */
   DicomObject query = new DicomObject();

   /**
    * Constructor.  Prepares a query thread for a new query, based on the tags in the dialog.
    *
    * @param queryPanel the window to query.
    *
    * @throws UnknownHostException if a host name cannot be resolved.
    * @throws DicomException       if there is a DICOM-related error.
    * @throws InvalidArgumentException if the query is invalid or the remote host node has not been set.
    */
   DicomQueryWorker(DicomQueryRetrieveWindow queryPanel)
           throws UnknownHostException, DicomException, InvalidArgumentException
   {
      super(queryPanel);

      try
      {
         this.queryPanel = queryPanel;

         String patientName = this.queryPanel.getPatientName();
         String patientID = this.queryPanel.getPatientId();
         String birthDate = this.queryPanel.getBirthDate();

         // A DicomSocketException from building the query (a bad entered tag value) is rethrown
         // below as InvalidArgumentException.
         buildStudyQuery(query, patientName, patientID, birthDate);
         // Checked after the query is built, so a bad query value is reported before a missing
         // remote node.
         if (this.queryPanel.getRemoteNode() == null)
            throw new InvalidArgumentException("remote node has not been set");
      }
      catch (DicomSocketException e)
      {
         throw new InvalidArgumentException("invalid query: " + e.getMessage());
      }
      // Only reached once the query and remote node are both valid, so cursors are never left busy
      // by a failed construction.
      this.queryPanel.busyCursors();

   }

   /**
    * Constructor.  Prepares a sub-query thread to query the series in the indicated study.
    *
    * @param queryPanel the window to query.
    * @param theStudy   the study whose series are queried.
    *
    * @throws UnknownHostException if a host name cannot be resolved.
    * @throws InvalidArgumentException if the query is invalid or the remote host node has not been set.
    */
   DicomQueryWorker(DicomQueryRetrieveWindow queryPanel, Patient theStudy)
           throws UnknownHostException, InvalidArgumentException
   {
      super(queryPanel);
      this.queryPanel = queryPanel;

      String name = theStudy.getName();
      String id = theStudy.getPatientId();
      java.util.Date date = theStudy.getBirthDate();
      try
      {
         // Built at study level first; the series-level tag added next is added after the
         // study-level one set here.
         buildStudyQuery(query, name, id, DicomDates.toDateString(date));
         // query at series level
         query.addElement(new DicomElement(DicomTag.QUERY_RETRIEVE_LEVEL, SERIES_LEVEL));

         // add the study instance UID so that our sub query only looks at relevant studies ...
         query.addElement(new DicomElement(DicomTag.STUDY_INSTANCE_UID, theStudy.getCode()));

         // blank tags that we actually want to fill in ...
         query.addElement(new DicomElement(DicomTag.SERIES_INSTANCE_UID, (Uid) null)); // the series UID
         // Null-valued elements are return keys: the remote node fills them in for each matching
         // series.
         query.addElement(new DicomElement(DicomTag.SERIES_NUMBER, (String) null)); // the series number
         query.addElement(new DicomElement(DicomTag.MODALITY, (String) null)); // modality
         query.addElement(new DicomElement(DicomTag.NUMBER_OF_SERIES_RELATED_IMAGES, (String) null)); // number of series-related images
         query.addElement(new DicomElement(DicomTag.NUMBER_OF_INSTANCE_RELATED_IMAGES, (String) null)); // number of instance-related images
         query.addElement(new DicomElement(DicomTag.BODY_PART_EXAMINED, (String) null)); // body part examined
         query.addElement(new DicomElement(DicomTag.PATIENT_POSITION, (String) null)); // patient position
      }
      catch (DicomSocketException e)
      {
         throw new InvalidArgumentException("invalid query: " + e.getMessage());
      }

      // Checked only after the query builds without error, so a bad query value is reported first.
      if (this.queryPanel.getRemoteNode() == null)
         throw new InvalidArgumentException("remote node has not been set");
      this.queryPanel.busyCursors();
   }

   /**
    * Build a study query.
    *
    * @param query the object to add the query elements to.
    * @param name  optional patient name.
    * @param id    optional patient id.
    * @param bdate optional birthdate.
    *
    * @throws DicomSocketException if an invalid query tag value has been entered.
    */
   private static void buildStudyQuery(DicomObject query, String name,
                                       String id, String bdate)
           throws DicomSocketException
   {
      try
      {
         // mandatory data ...
         query.addElement(new DicomElement(DicomTag.QUERY_RETRIEVE_LEVEL, STUDY_LEVEL));

         // optional entries ...
         query.insertElement(new DicomElement(DicomTag.PATIENT_NAME, name));
         // Name, ID and birth date may be null; they are inserted even when empty so the match
         // keys are always present.
         query.insertElement(new DicomElement(DicomTag.PATIENT_ID, id));
         query.insertElement(new DicomElement(DicomTag.PATIENT_BIRTH_DATE, bdate));

         // some empty elements to be retrieved..
         query.insertElement(new DicomElement(DicomTag.STUDY_DATE, (String) null)); // study date
         query.insertElement(new DicomElement(DicomTag.STUDY_TIME, (String) null)); // study time
         query.insertElement(new DicomElement(DicomTag.STUDY_DESCRIPTION, (String) null)); // study description
         query.insertElement(new DicomElement(DicomTag.REFERRING_PHYSICIAN_NAME, (String) null)); // referring physician
         // Empty study-level keys ask the remote node to return these values for each matching
         // study.
         query.insertElement(new DicomElement(DicomTag.STUDY_INSTANCE_UID, (Uid) null)); // study instance UID
         query.insertElement(new DicomElement(DicomTag.NUMBER_OF_STUDY_RELATED_SERIES, (String) null)); // number of study-related series

      }
      catch (BadVRException o1)
      {
         // should never happen
         o1.printStackTrace();
         // BadVRException is not expected for these fixed tags and values, so it is treated as an
         // internal error rather than a query error.
         throw new InternalError(o1.getMessage());
      }

   } // buildStudyQuery method

   /**
    * Performs the query in the background.
    */
   public ExitCode doInBackground()
   {
      // Lowered below normal priority to leave the user interface responsive while the association
      // runs.
      Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
      this.indeterminateMonitor = new IndeterminateProgressMonitor(this.queryPanel,
                                                                   "Query in progress ...",
                                                                   "DICOM Query");
      try
      {
         // Runs the whole study-root C-FIND exchange with a 30000 ms timeout, writing matches into
         // queryResults.
         new ServerAssociation(this.queryPanel.getRemoteNode(), 30000,
                               this.queryPanel.getLocalNode(), this.queryPanel.queryResults,
                               queryPanel, Uid.STUDY_ROOT_QR_FIND, this.query, this, (java.io.PrintStream) null);
      }
      catch (DicomSocketException e)
      {
         // Each failure records errorMessage, which done() checks to choose between showing an
         // error and reporting results.
         errorMessage = e.getMessage();
         return ExitCode.NON_SPECIFIC_ERROR;
      }
      catch (java.io.IOException e)
      {
         errorMessage = e.getMessage();
         return ExitCode.IO_ERROR;
      }
      catch (OutOfMemoryError e)
      {
         // Memory exhaustion is caught so a large result set ends the query with a message instead
         // of killing the worker.
         errorMessage = "not enough memory";
         return ExitCode.OUT_OF_MEMORY;
      }
      return ExitCode.NORMAL;
   }

   /**
    * Called on the event dispatching thread when the thread finishes.
    */
   public void done()
   {
      // Status and cursors are reset before the outcome is known; an error replaces this status
      // message below.
      this.queryPanel.showStatus("query complete");
      this.queryPanel.readyCursors();
      super.done();

      // A non-null errorMessage means the query failed, so results are reported only when it is
      // null.
      if (this.errorMessage != null)
      {
         this.queryPanel.showStatus(this.errorMessage);
         this.queryPanel.showError(this.errorMessage); // pop up an error message
      }
      else
      {
         this.queryPanel.reportResults();
      }

   }  // end of done method. 

} // class DicomQueryWorker
