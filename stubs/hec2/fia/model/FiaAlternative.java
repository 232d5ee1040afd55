/*
 * Stand-in for the compute engine's view of an alternative (plain): a manager of the project.
 */
package hec2.fia.model;

import com.rma.model.Manager;

public class FiaAlternative extends Manager
{
}
