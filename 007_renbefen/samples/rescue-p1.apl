; Two ambulances at the base, three victims in the town, one hospital.
(define (problem rescue-p1)
  (:domain rescue)
  (:objects base north east south hospital - place
            amb1 amb2 - vehicle
            alice bob carol - victim)
  (:init (at amb1 base) (at amb2 base) (empty amb1) (empty amb2)
         (victim-at alice north) (victim-at bob east) (victim-at carol south)
         (hospital hospital)
         (road base north) (road north base) (road base east) (road east base)
         (road north hospital) (road hospital north) (road east hospital) (road hospital east)
         (road base south) (road south base) (road south east) (road east south))
  (:goal (and (saved alice) (saved bob) (saved carol))))
