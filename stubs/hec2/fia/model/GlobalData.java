/*
 * Stand-in for the application's global data (plain): a manager of the project.
 */
package hec2.fia.model;

import com.rma.model.Manager;

public class GlobalData extends Manager
{
}
